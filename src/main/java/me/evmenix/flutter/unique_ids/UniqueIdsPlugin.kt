package me.evmenix.flutter.unique_ids

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.NonNull
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.IOException
import java.util.UUID

/** UniqueIdsPlugin */
class UniqueIdsPlugin: FlutterPlugin, MethodCallHandler {
	/// The MethodChannel that will the communication between Flutter and native Android
	///
	/// This local reference serves to register the plugin with the Flutter Engine and unregister it
	/// when the Flutter Engine is detached from the Activity
	private lateinit var channel : MethodChannel
	private lateinit var context: Context

	override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
		// The application context outlives any activity, so the background lookup never holds one.
		context = flutterPluginBinding.applicationContext
		channel = MethodChannel(flutterPluginBinding.binaryMessenger, "unique_ids")
		channel.setMethodCallHandler(this)
	}

	override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
		if (call.method == "adId") {
			// getAdvertisingIdInfo blocks on a Play services connection and must not run on the
			// main thread, so each request gets its own thread.
			object : Thread("adId") {
				override fun run() {
					// Stays empty when either handled failure occurs, so Dart then receives an
					// empty string instead of an error.
					var id = ""
					try {
						id = getAdId(context)
					} catch (e: IOException) {
						// Unrecoverable error connecting to Google Play services (e.g.,
						// the old version of the service doesn't support getting AdvertisingId).
					} catch (e: GooglePlayServicesNotAvailableException) {
						// Google Play services is not available entirely.
					}
					// Reached after success and after both caught failures alike.
					success(result, id)
				}
			}.start()
		} else if (call.method == "uuid") {
			// A fresh random UUID on every call; nothing is stored, so repeated calls return
			// different values.
			result.success(UUID.randomUUID().toString())
		} else {
			result.notImplemented()
		}
	}

	@Throws(GooglePlayServicesNotAvailableException::class, IOException::class)
	fun getAdId(context: Context): String {
		val adInfo: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(context)
		@Suppress("UNUSED_VARIABLE") val isLAT: Boolean = adInfo.isLimitAdTrackingEnabled
		return adInfo.id
	}

	fun success(result: Result, id: String) {
		// Results must be delivered on the main thread
		Handler(Looper.getMainLooper()).post(object : Runnable {
			override fun run() {
				result.success(id)
			}
		})
	}

	override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
		channel.setMethodCallHandler(null)
	}
}
