package za.co.talderex.priviro.types;

/**
 * A folder row of the file browser. additionalLevels counts its direct subfolders; expanded says
 * whether they are shown under it.
 */
public class TypeOfFolder {
    private String name;
    private String fullPath;
    private int additionalLevels;
    private boolean expanded;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getFullPath() { return fullPath; }
    public void setFullPath(String fullPath) { this.fullPath = fullPath; }
    public int getAdditionalLevels() { return additionalLevels; }
    public void setAdditionalLevels(int additionalLevels) { this.additionalLevels = additionalLevels; }
    public boolean isExpanded() { return expanded; }
    public void setExpanded(boolean expanded) { this.expanded = expanded; }
}
