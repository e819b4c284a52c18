package peldetix.com.gemidodowhatsapp.model;

/**
 * One gallery row: name is the media file's path, path its thumbnail's (videos only).
 */
public class FileInfo {
    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
