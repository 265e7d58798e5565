// Part of the stand-in host: there is no mail server, so sent e-mail is written into this
// folder, one MIME message (.eml) a file, as the message would go out.
package atg.service.email;

import atg.nucleus.GenericService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

public class MailFolder extends GenericService {
  private File mFolder = new File("target/mail");

  public File getFolder() {
    return mFolder;
  }

  public void setFolder(File pFolder) {
    mFolder = pFolder;
  }

  /** Writes the message into a new file of the folder, and returns the file. */
  public File write(MimeMessage pMessage) throws IOException, MessagingException {
    mFolder.mkdirs();
    pMessage.saveChanges();
    File file = File.createTempFile("mail-", ".eml", mFolder);
    try (OutputStream out = new FileOutputStream(file)) {
      pMessage.writeTo(out);
    }
    return file;
  }
}
