/*
 * Holds JSON key names for folder and file records as string constants, so parsing code refers to
 * keys by name instead of literals.
 */
package fennolix.com.cpg;

public class jsonDataBean {

    /**
     * Interface fields are implicitly public static final, so each key is a compile-time constant.
     */
    public interface FolderFull {
        String comment = "comment";
        String date = "date";
        String folder_id = "folder_id";
        String id = "id";
        String keywords = "keywords";
        String mimetype = "mimetype";
        String name = "name";
        String parent_id = "parent_id";
        String sequence = "sequence";
        String type = "type";
        String version = "version";
        String data = "data";
        String filesize = "filesize";
    }
}
