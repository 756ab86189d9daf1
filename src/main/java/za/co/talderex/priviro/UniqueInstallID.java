/*
 * Supplies a per-install identifier kept in the file INSTALLATION in the app's files directory.
 * The first id() call writes an encrypted random UUID there if the file is absent, then reads the
 * file and caches the text in the instance. updateInstallationFile overwrites the file with a new
 * value but leaves sID as it was, so an instance that has already read keeps returning the old id.
 */
package za.co.talderex.priviro;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class UniqueInstallID {
    private File installFile;
    private String sID = null;
    private String INSTALLATION = "INSTALLATION";

    public String id(Context phoneContext) {
        // The cache lives per instance, so each new UniqueInstallID rereads the file.
        if (sID == null) {
             installFile = new File(phoneContext.getFilesDir(), INSTALLATION);
            try {
                if (!installFile.exists())
                    writeInstallationFile(installFile);
                sID = readInstallationFile(installFile);
            } catch (Exception e) {
                // IO and crypto failures are rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    private String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // The bytes are decoded with the default charset, matching the getBytes() used when
        // writing.
        return new String(bytes);
    }

    private void writeInstallationFile(File installation) throws Exception {
        FileOutputStream out = new FileOutputStream(installation);
        CryptingHelper crypt = new CryptingHelper();
        String ivS = CryptingHelper.getivS();
        // What is stored is the encrypted string of a UUID, not the UUID itself.
        byte[] data = crypt.encrypt(UUID.randomUUID().toString(),
                ivS).getBytes();
        out.write(data);
        out.close();
    }

    public boolean updateInstallationFile(Context phoneContext) throws Exception {

        installFile = new File(phoneContext.getFilesDir(), INSTALLATION);

        // The delete result is ignored, since FileOutputStream truncates an existing file anyway.
        if (installFile.exists())
            installFile.delete();
        CryptingHelper crypt = new CryptingHelper();
        String ivS = CryptingHelper.getivS();
        String data = crypt.encrypt(UUID.randomUUID().toString(),
                ivS);

        FileOutputStream out = new FileOutputStream(installFile);
        out.write(data.getBytes());
        out.close();
        return true;
    }
}
