import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A resource pack: a folder of the jar. new GameData("/co").getFile("/var.s") returns the bytes
 * of the resource /co/var.s, or null if there is no such file.
 */
public class GameData {
    private String path;

    public GameData(String path) {
        this.path = path;
    }

    /** A folder needs no index, so there is nothing to read ahead: the pack is ready after new. */
    public void init() {
    }

    public byte[] getFile(String name) {
        InputStream in = getClass().getResourceAsStream(path + name);
        if (in == null)
            return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
