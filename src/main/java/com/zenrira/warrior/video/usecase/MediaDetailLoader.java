/*
 * Fetches a media item's details from the video API and turns the response into a MediaInfo.
 * loadMediaDetailAsync queues the request with a callback, and loadMediaDetail blocks until the
 * parsed result returns. Both build the same URL: host plus path with the media id, then the
 * static access token. Both also register the request with the inherited RequestRegistry through
 * add. MediaDetailParser builds the MediaInfo, its video list and its image list from the "data"
 * object.
 */
package com.zenrira.warrior.video.usecase;

import com.zenrira.warrior.core.http.Callback;
import com.zenrira.warrior.core.http.HttpExecutor;
import com.zenrira.warrior.core.http.Parser;
import com.zenrira.warrior.core.http.Request;

import net.jalrinor.HttpApiException;
import net.rentarex.RequestRegistry;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import media.MediaInfo;
import media.MetaInfo;
import media.TimeFrameImage;
import media.VideoInfo;

public class MediaDetailLoader extends RequestRegistry {
  
  /**
   * Static, so every loader shares one token. Set it before loading, or string concatenation puts
   * the text "null" into the query.
   */
  private static String accessToken;

  public static void setAccessToken(String accessToken) {
    MediaDetailLoader.accessToken = accessToken;
  }

  public void loadMediaDetailAsync(String mediaId, Callback<MediaInfo> callback) {
    // The media id is formatted into host plus path first; the token is appended afterwards with
    // "&".
    Request request2 = new Request.Builder(this).url(
            String.format(ApiHostConfig.getHost()
                    .concat(ApiHostConfig.MEDIA_DETAIL_PATH), mediaId) + "&accessToken="
                    + accessToken)
        .get().build();
    HttpExecutor.enqueueParsed(request2, callback, new MediaDetailParser());
    add(request2);
  }

  public static CharSequence getAccessToken() {
    return accessToken;
  }
  
  public MediaInfo loadMediaDetail(String mediaId) throws IOException, JSONException, HttpApiException {
    Request request2 = new Request.Builder(this).url(
            String.format(ApiHostConfig.getHost()
                    .concat(ApiHostConfig.MEDIA_DETAIL_PATH), mediaId) + "&accessToken="
                    + accessToken)
        .get().build();
    add(request2);
    MediaInfo mediaInfo = HttpExecutor.execute(request2, new MediaDetailParser());
    // Cancelled once the parsed result is in hand, since the blocking call has already finished
    // with it.
    request2.cancel();
    return mediaInfo;
  }
  
  
  public class MediaDetailParser implements Parser<MediaInfo> {
    @Override
    public MediaInfo parse(JSONObject allData) throws JSONException {
      // The response must hold a "data" object; optJSONObject returns null when it is missing, and
      // the next lookup dereferences it.
      JSONObject data = allData.optJSONObject("data");
      MetaInfo mediaMeta = null;
      // The video list always exists, possibly empty, but the image list stays null unless an
      // "imageGroup" array is present. So MetaInfo can receive a null image list but never a null
      // video list.
      ArrayList<VideoInfo> videoGroups = new ArrayList<>();
      ArrayList<TimeFrameImage> imageGroups = null;
      JSONObject mediaMetaInfo = data.optJSONObject("mediaMetaInfo");
      if (mediaMetaInfo != null) {
        JSONArray videoGroup = mediaMetaInfo.optJSONArray("videoGroup");
        if (videoGroup != null) {
          for (int i = 0; i < videoGroup.length(); i++) {
            // getJSONObject throws JSONException if an element is not an object. Missing fields
            // fall back to the opt defaults: an empty string, 0 or false.
            videoGroups.add(new VideoInfo(
                videoGroup.getJSONObject(i).optString("videoId"),
                videoGroup.getJSONObject(i).optString("presetName"),
                videoGroup.getJSONObject(i).optLong("size"),
                videoGroup.getJSONObject(i).optString("playURL"))
            );
          }
        }
        JSONArray imageGroup = mediaMetaInfo.optJSONArray("imageGroup");
        if (imageGroup != null) {
          imageGroups = new ArrayList<>();
          for (int i = 0; i < imageGroup.length(); i++) {
            imageGroups.add(new TimeFrameImage(
                imageGroup.getJSONObject(i).optString("imageId"),
                imageGroup.getJSONObject(i).optString("type"),
                imageGroup.getJSONObject(i).optString("extension"),
                imageGroup.getJSONObject(i).optBoolean("coverImage"),
                imageGroup.getJSONObject(i).optString("showURL")));
          }
        }
      }
      mediaMeta = new MetaInfo(videoGroups, imageGroups);
      // Missing top-level fields default to an empty string, or to 0 for status.
      return new MediaInfo(
          data.optString("mediaId"), data.optString("title"), data.optString("description"),
          data.optInt("status"), data.optString("coverImage"), mediaMeta,
          data.optString("createTime")
      );
    }
  }
}
