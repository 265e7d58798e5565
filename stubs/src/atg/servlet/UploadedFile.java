// Stand-in for the platform class atg.servlet.UploadedFile: a file sent in a multipart form
// post; the host sets it on the form's property of the file input's name.
package atg.servlet;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.Part;

public class UploadedFile {
  private final Part mPart;

  public UploadedFile(Part pPart) {
    mPart = pPart;
  }

  public InputStream getInputStream() throws IOException {
    return mPart.getInputStream();
  }

  /** The file's name as the browser sent it. */
  public String getFilename() {
    return mPart.getSubmittedFileName();
  }

  public long getFileSize() {
    return mPart.getSize();
  }

  public byte[] toByteArray() throws IOException {
    try (InputStream in = mPart.getInputStream()) {
      return in.readAllBytes();
    }
  }
}
