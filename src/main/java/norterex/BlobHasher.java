/*
 * Computes a blob's object id by digesting a header (BLOB_HEADER, a space, the decimal byte length
 * and a zero byte) and then the content, optionally copying every digested byte to a caller's
 * stream. processSource reads a ContentSource and checks its text attribute, filter flag and
 * encoding. It then either streams the content untouched or loads it, collapses keywords and
 * converts it to UTF-8, and passes the bytes to a ContentConsumer. hash plugs hashStream in as
 * that consumer. The digest and the read buffer are instance state reused by every call.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.security.MessageDigest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BlobHasher {
  private static final Log LOG = LogFactory.getLog("norterex.status.index");
  private static final byte[] BLOB_HEADER = Repository.getBlobHeader();
  private static final byte[] DIGITS = new byte[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

  private final MessageDigest digest;
  private final byte[] buffer;
  private final boolean expandKeywords;
  private final Repository repository;
  /**
   * Identity cache for hash: the last source object seen and the id computed for it.
   */
  @Nullable private ContentSource lastSource;
  @Nullable private ObjectId lastResult;

  public BlobHasher(Repository repository, boolean expandKeywords) {
    this.repository = repository;
    this.digest = repository.getObjectDatabase().newMessageDigest();
    // Serves both as the chunk buffer for reads and as scratch space where hashStream writes the
    // length digits from the end backwards.
    this.buffer = new byte[8092];
    this.expandKeywords = expandKeywords;
  }

  public boolean getExpandKeywords() {
    return this.expandKeywords;
  }

  @Nullable
  public ObjectId hash(@NotNull ContentSource source, @NotNull ObjectId comparisonOid, @NotNull ProgressMonitor monitor,
                       @Nullable Log log, @Nullable ByteArrayOutputStream block) throws IOException, ContentException {
    // A repeated call for the same source returns the stored id without reading the content
    // again; a null id is not reused.
    if (this.lastSource == source && this.lastResult != null) {
      return this.lastResult;
    } else {
      ObjectId id = (ObjectId)this.processSource(source, comparisonOid, monitor, (c, len) -> {
        return this.hashStream(c, len, monitor, block);
      }, log);
      this.lastSource = source;
      this.lastResult = id;
      return id;
    }
  }

  /**
   * Hashes the reader's bytes as they are, with none of processSource's text handling; the
   * reader's own length goes into the header.
   */
  @Nullable
  public ObjectId hashReader(@NotNull ContentReader reader, @NotNull ProgressMonitor monitor, @Nullable ByteArrayOutputStream block) throws IOException, ContentException {
    long len = reader.getLength();
    return (ObjectId)reader.read(StreamAction.of((in) -> {
      return this.hashStream(in, len, monitor, block);
    }));
  }

  @Nullable
  Object processSource(@NotNull ContentSource source, @Nullable ObjectId comparisonOid, @NotNull ProgressMonitor monitor,
                       @NotNull ContentConsumer consumer, @Nullable Log log) throws IOException, ContentException {
    Tristate text = source.getTextAttribute();
    boolean filtered = source.isFiltered();
    String encoding = source.getEncoding();
    ContentReader reader = source.openReader(log);
    if (reader == null) {
      LOG.debug("No more reader for " + source);
      return null;
    } else if (((text == null && !this.expandKeywords) || text == Tristate.FALSE) && !filtered && encoding == null) {
      long len = reader.getLength();
      return reader.read(StreamAction.of((c) -> {
        return consumer.consume(c, len);
      }));
    } else {
      byte[] contentString;
      int contentLength;
      boolean binaryContent = text == Tristate.TRUE;
      long size = reader.getLength();
      // Content over 65536 bytes that needs no byte changes is streamed rather than loaded whole;
      // smaller, filtered or re-encoded content falls through to the in-memory path below.
      if (size > 65536L && !filtered && encoding == null) {
        ContentReader bufferedReader;
        // The unwrapped reader is used when the text attribute is not TRUE and either the content
        // looks binary or the comparison object holds a '\r'. Otherwise the reader is wrapped.
        // isBinaryContent reads this reader once before it is read again below, and the comparison
        // object is only read when the content is not binary.
        if (!binaryContent && (this.isBinaryContent(reader) || comparisonOid != null && this.containsCarriageReturn(comparisonOid, monitor))) {
          bufferedReader = reader;
        } else {
          bufferedReader = new BufferedContentReader(reader);
        }

        long len = bufferedReader.getLength();
        return bufferedReader.read(StreamAction.of((c) -> {
          return consumer.consume(c, len);
        }));
      }

      // Loads the content whole; the returned buffer's array can be longer than its limit, so the
      // limit, not the array length, counts the bytes.
      ByteBuffer content = (ByteBuffer)reader.read(StreamAction.of((c) -> {
        return readBytes(c, (int)size);
      }));
      contentString = content.array();
      contentLength = content.limit();
      // Same choice as the large-file case: the bytes are re-read through bufferStream when the
      // text attribute is TRUE, or when they are not binary and the comparison object has no '\r'.
      if (binaryContent || !Repository.isBinary(contentString, contentLength) && (comparisonOid == null || !this.containsCarriageReturn(comparisonOid, monitor))) {
        content = this.readToBuffer(contentString, contentLength);
        contentString = content.array();
        contentLength = content.limit();
      }

      // Keyword collapsing follows the source's filter flag, independent of expandKeywords.
      if (filtered) {
        contentString = this.expandKeywordsIn(contentString, contentLength);
        contentLength = contentString.length;
      }

      // Converts to UTF-8; for an unsupported charset the error is logged and the bytes are hashed
      // unconverted.
      if (encoding != null) {
        try {
          Charset charset = Charset.forName(encoding);
          contentString = (new String(contentString, 0, contentLength, charset)).getBytes(StandardCharsets.UTF_8);
          contentLength = contentString.length;
        } catch (UnsupportedCharsetException e) {
          LOG.error("failed to encode '" + source.getPath().getString() + "' from " + encoding + " to UTF-8");
        }
      }

      return consumer.consume(new ByteArrayInputStream(contentString, 0, contentLength), contentLength);
    }
  }

  @Nullable
  public ObjectId hashStream(InputStream in, long expectedLength, ProgressMonitor monitor, @Nullable ByteArrayOutputStream output) throws IOException, OperationCancelledException {
    // Resetting first means an earlier call that was cancelled or threw leaves nothing in the
    // digest.
    this.digest.reset();
    this.writeBytes(BLOB_HEADER, output);
    this.writeByte((byte)' ', output);
    long l = expectedLength;
    int i;
    if (l == 0L) {
      this.writeByte((byte)'0', output);
    } else {
      // Digits are written backwards into the buffer's tail: for a length of 1234 the last four
      // slots become '1','2','3','4' and i ends at buffer.length - 4.
      i = this.buffer.length;

      try {
        do {
          --i;
          this.buffer[i] = DIGITS[(int)(l % 10L)];
          l /= 10L;
        } while(l > 0L);
      } catch (ArrayIndexOutOfBoundsException e) {
        throw new HeaderOverflowException(expectedLength + " " + l + " " + i);
      }

      this.writeBytesRange(this.buffer, i, this.buffer.length - i, output);
    }

    this.writeByte((byte)0, output);
    l = 0L;

    // Cancellation is checked only after each non-empty chunk, so a cancelled hash still digests
    // the chunk in hand before throwing.
    do {
      int n = in.read(this.buffer);
      if (n <= 0) {
        // A stream that ends short of or beyond expectedLength yields null instead of an id whose
        // header length would not match the content.
        if (l != expectedLength) {
          return null;
        }

        return this.repository.getObjectDatabase().toObjectId(this.digest.digest());
      }

      this.writeBytesRange(this.buffer, 0, n, output);
      l += n;
    } while(!monitor.isCancelled());

    throw new OperationCancelledException();
  }

  private void writeBytes(byte[] bs, @Nullable ByteArrayOutputStream output) {
    this.writeBytesRange(bs, 0, bs.length, output);
  }

  /**
   * Every byte goes to the digest and, when output is given, to output as well, so output holds
   * exactly the bytes that were hashed.
   */
  private void writeBytesRange(byte[] in, int off, int len, @Nullable ByteArrayOutputStream output) {
    this.digest.update(in, off, len);
    if (output != null) {
      output.write(in, off, len);
    }

  }

  private void writeByte(byte b, @Nullable ByteArrayOutputStream output) {
    this.digest.update(b);
    if (output != null) {
      output.write(b);
    }

  }

  private boolean isBinaryContent(@NotNull ContentReader reader) throws ContentException {
    return (Boolean)reader.read((input) -> {
      return Repository.isBinary(input);
    });
  }

  private ByteBuffer readToBuffer(byte[] contentString, int contentLength) throws IOException {
    return readBytes(this.bufferStream(new ByteArrayInputStream(contentString)), contentLength);
  }

  // Collapses "$Id...$" to "$Id$".
  private byte[] expandKeywordsIn(byte[] bytes, int length) {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();

    for(int i = 0; i < length; ++i) {
      byte b = bytes[i];
      stream.write(b);
      // Once "$Id" has been written, the scan moves to the next '$', writes only that '$' and
      // resumes after it. For example, "$Id: x $" becomes "$Id$". Without a closing '$' the rest
      // is copied unchanged.
      if (i >= 2 && bytes[i - 2] == '$' && bytes[i - 1] == 'I' && bytes[i] == 'd') {
        int j;
        for(j = i; j < bytes.length && bytes[j] != '$'; ++j) {
        }

        if (j != bytes.length) {
          stream.write('$');
          i = j;
        }
      }
    }

    return stream.toByteArray();
  }

  /**
   * Reads the stored comparison object and stops at its first '\r'. Cancellation is checked once
   * before reading, and the lambda's null result becomes OperationCancelledException.
   */
  private boolean containsCarriageReturn(ObjectId oid, ProgressMonitor monitor) throws ContentException {
    Boolean containsCR = (Boolean)Repository.readContent(this.repository, oid, StreamAction.of((content) -> {
      if (monitor.isCancelled()) {
        return null;
      } else {
        for(int b = content.read(); b != -1; b = content.read()) {
          if (b == '\r') {
            return true;
          }
        }

        return false;
      }
    }));
    if (containsCR == null) {
      throw new OperationCancelledException();
    } else {
      return containsCR;
    }
  }

  private InputStream bufferStream(InputStream stream) {
    return BufferedContentReader.wrap(stream);
  }

  private static ByteBuffer readBytes(InputStream in, int charLength) throws IOException {
    byte[] buffer = new byte[charLength];

    int count;
    int offset;
    for(offset = 0; offset < buffer.length; offset += count) {
      count = in.read(buffer, offset, buffer.length - offset);
      if (count < 0) {
        return ByteBuffer.wrap(buffer, 0, offset);
      }
    }

    // Probes for one more byte past charLength. If there is one, the rest is appended, so content
    // longer than expected is kept whole: charLength 10 on a 12-byte stream yields all 12 bytes.
    count = in.read();
    if (count < 0) {
      return ByteBuffer.wrap(buffer, 0, offset);
    } else {
      ByteArrayOutputStream output;
      label67: {
        output = new ByteArrayOutputStream();

        try {
          output.write(buffer);
          output.write(count);
          output.write(StreamUtils.readAll(in));
          break label67;
        } catch (Throwable e) {
          try {
            output.close();
          } catch (Throwable suppressed) {
            e.addSuppressed(suppressed);
          }

          throw e;
        }
      }

      output.close();
      return ByteBuffer.wrap(output.toByteArray());
    }
  }
}
