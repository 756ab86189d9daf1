package za.co.talderex.priviro.types;

/** A file row of the file browser: its name, the icon for its kind, and its full path. */
public class TypeOfFile {
    private String name;
    private int icon;
    private String fullPath;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }
    public String getFullPath() { return fullPath; }
    public void setFullPath(String fullPath) { this.fullPath = fullPath; }
}
