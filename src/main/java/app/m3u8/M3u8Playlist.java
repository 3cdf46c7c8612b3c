package app.m3u8;

import java.util.ArrayList;
import java.util.List;

/**
 * M3U8 play list model.
 */
public class M3u8Playlist {
    private String fileUri;
    private long targetDuration;
    private String content;
    private List<M3u8Item> itemList = new ArrayList<>();


    public void setTargetDuration(long targetDuration) {
        this.targetDuration = targetDuration;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    public long getTargetDuration() {
        return targetDuration;
    }

    public String getFileUri() {
        return fileUri;
    }

    public List<M3u8Item> getItemList() {
        return itemList;
    }

    @Override
    public String toString() {
        return "M3U8{" +
                "fileUri='" + fileUri + '\'' +
                ", content='" + content + '\'' +
                ", itemList=" + itemList +
                '}';
    }

    /**
     * Strip the file name to get the BASE URL.
     *
     * @return Base URI
     */
    public String getBaseUrl() {
        // Keeps everything up to and including the last slash. For example, "a/b/index.m3u8" gives
        // "a/b/", and a uri with no slash gives "".
        int index = fileUri.lastIndexOf("/") + 1;
        return fileUri.substring(0, index);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Add an M3U8 item to the playlist.
     * Especially the same item will not be added repeatedly.
     *
     * @param item M3U8 item.
     */
    public void addItem(M3u8Item item) {
        // Duplicates are judged by M3u8Item.equals, which needs the same uri and class. The check
        // scans the whole list.
        if (!itemList.contains(item)) {
            itemList.add(item);
        }
    }

    /**
     * Takes the list as given, without the duplicate check.
     */
    public void setItemList(List<M3u8Item> itemList) {
        this.itemList = itemList;
    }
}
