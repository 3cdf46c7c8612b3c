/*
 * Parses an image message JSON into three nested levels: the message with its type and timestamp,
 * its content with an image format, and a list of image entries, each with a type, size, width,
 * height and URL. fromJson is the only place that builds this nesting, and it copies every array
 * entry in order into a new ArrayList. Outside fromJson the classes only hold values through
 * getters and setters.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageMessage {


    private String msgType;
    private long timestamp;
    private ImageContent msgContent;

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgType() {
        return msgType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ImageContent getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(ImageContent msgContent) {
        this.msgContent = msgContent;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public static ImageMessage fromJson(JSONObject jsonObject) {
        ImageMessage imageMessage = new ImageMessage();
        imageMessage.setMsgType(jsonObject.optString("MsgType"));
        imageMessage.setTimestamp(jsonObject.optLong("timestamp"));
        // fromJson expects MsgContent to be an object that holds an ImageInfoArray array, because
        // both results are used directly.
        org.json.JSONObject contentObj = jsonObject.optJSONObject("MsgContent");
        ImageMessage.ImageContent imageContent = new ImageMessage.ImageContent();
        imageContent.setImageFormat(contentObj.optInt("ImageFormat"));
        ArrayList<ImageMessage.ImageContent.ImageInfo> infoList = new ArrayList<>();
        JSONArray imageInfoArray = contentObj.optJSONArray("ImageInfoArray");
        // Entries are read by index, so the list keeps the JSON order; each entry must be an
        // object for the field reads below.
        for (int i = 0; i < imageInfoArray.length(); i++) {
            org.json.JSONObject imageInfoJson = imageInfoArray.optJSONObject(i);
            ImageMessage.ImageContent.ImageInfo imageInfo = new ImageMessage.ImageContent.ImageInfo();
            imageInfo.setType(imageInfoJson.optInt("Type"));
            // Size is kept as a string, while width and height become ints that are 0 when absent.
            imageInfo.setSize(imageInfoJson.optString("Size"));
            imageInfo.setWidth(imageInfoJson.optInt("Width"));
            imageInfo.setHeight(imageInfoJson.optInt("Height"));
            imageInfo.setUrl(imageInfoJson.optString("URL"));
            infoList.add(imageInfo);
        }
        imageContent.setImageInfos(infoList);
        imageMessage.setMsgContent(imageContent);
        return imageMessage;
    }

    /**
     * Static nested type, so content can be created without an ImageMessage instance, as fromJson
     * does.
     */
    public static class ImageContent {


        private int imageFormat;
        private List<ImageInfo> imageInfos;

        public int getImageFormat() {
            return imageFormat;
        }

        public List<ImageInfo> getImageInfos() {
            return imageInfos;
        }

        public void setImageFormat(int imageFormat) {
            this.imageFormat = imageFormat;
        }

        /**
         * The list is stored as given, so later changes to the caller's list show through
         * getImageInfos.
         */
        public void setImageInfos(List<ImageInfo> imageInfos) {
            this.imageInfos = imageInfos;
        }

        /**
         * Its values come from one element of ImageInfoArray, under the capitalized keys Type,
         * Size, Width, Height and URL.
         */
        public static class ImageInfo {

            private int type; // 图片类型
            private String size;
            private int width;
            private int height;
            private String url;


            public void setSize(String size) {
                this.size = size;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getType() {
                return type;
            }

            public String getUrl() {
                return url;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            public String getSize() {
                return size;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

    }


}
