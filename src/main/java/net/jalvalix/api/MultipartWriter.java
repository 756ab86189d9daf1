/*
 * Builds a multipart/form-data body on an HTTP connection: the constructor sets the Content-Type
 * header with the boundary and opens the output stream, addField and addFile each write one part,
 * and finish writes the closing boundary. Header text goes through a PrintWriter in the given
 * charset, while file bytes go straight to the underlying stream. Calls must run as constructor,
 * then fields or files, then finish once.
 */
package net.jalvalix.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;

final class MultipartWriter {
  private static final String TAG = "d";
  private String charset;
  private final String boundary;
  private OutputStream outputStream;
  private PrintWriter writer;
  private HttpURLConnection connection;

  public MultipartWriter(HttpURLConnection connec, String chars) throws IOException {
    this.charset = chars;
    // The boundary ends with the millisecond timestamp, so writers created in different
    // milliseconds get different markers.
    this.boundary = "===" + "UploadFormBoundary" + System.currentTimeMillis() + "*****" + "===";
    String info = "boundary : "+this.boundary + " ; " + this.boundary.length();
    this.connection = connec;

    // The header has to be set before getOutputStream, because the connection refuses request
    // properties once it is connected.
    this.connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    this.outputStream = this.connection.getOutputStream();
    this.writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
  }

  public void addField(String name, String value) {
    writer.append("--" + boundary).append("\r\n");
    writer.append("Content-Disposition: form-data; name=\"" + name + "\"")
        .append("\r\n");
    writer.append("Content-Type: text/plain; charset=" + charset).append("\r\n");
    writer.append("\r\n");
    writer.append(value).append("\r\n");
    writer.flush();
  }

  public void addFile(String name, File uploadFile, String cType) throws IOException {
    String fileName = uploadFile.getName();
    writer.append("--" + boundary).append("\r\n");
    writer.append("Content-Disposition: form-data; name=\"" + name
        + "\"; filename=\"" + fileName + "\"")
        .append("\r\n");
    writer.append("Content-Type: " + cType)
        .append("\r\n");
    writer.append("Content-Transfer-Encoding: binary").append("\r\n");
    writer.append("\r\n");
    // Flushing here pushes the part headers into the stream before the raw file bytes, which
    // bypass the writer's buffer; without it the headers could land after the file content.
    writer.flush();

    FileInputStream inputStream = new FileInputStream(uploadFile);
    byte[] buffer = new byte[4096];
    int bytesRead = -1;
    while ((bytesRead = inputStream.read(buffer)) != -1) {
      outputStream.write(buffer, 0, bytesRead);
    }
    outputStream.flush();
    inputStream.close();

    // This CRLF ends the file part so that the next boundary starts on its own line.
    writer.append("\r\n");
    writer.flush();
  }

  public void finish() {
    writer.append("--" + boundary + "--").append("\r\n");
    // Closing the writer also closes the connection's output stream, so no part can be added after
    // this.
    writer.close();
  }
}
