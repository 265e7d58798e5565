// Stand-in for the platform class atg.service.email.SMTPEmailSender: the component that every
// e-mail of the program is handed to. There is no mail server: each message is written, as a
// MIME message, to a new file of the mail folder (mailFolder), named by the time it was sent.
package atg.service.email;

import atg.nucleus.GenericService;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import javax.mail.Message;
import javax.mail.MessagingException;

public class SMTPEmailSender extends GenericService {
  private final AtomicLong mCount = new AtomicLong();
  private File mMailFolder = new File("target/mail");

  /** The folder the messages are written to. */
  public File getMailFolder() {
    return mMailFolder;
  }

  public void setMailFolder(File pMailFolder) {
    mMailFolder = pMailFolder;
  }

  /** Writes a message into the mail folder, whole or not at all, and returns its file. */
  public File sendEmailMessage(Message pMessage) throws MessagingException, IOException {
    Path folder = Files.createDirectories(mMailFolder.toPath());
    pMessage.setSentDate(new Date());
    pMessage.saveChanges();
    String name = System.currentTimeMillis() + "-" + mCount.incrementAndGet();
    Path part = folder.resolve(name + ".part");
    try (OutputStream out = Files.newOutputStream(part)) {
      pMessage.writeTo(out);
    }
    return Files.move(part, folder.resolve(name + ".eml"), StandardCopyOption.ATOMIC_MOVE).toFile();
  }
}
