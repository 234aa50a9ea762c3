/*
 * Callback that takes a content stream and its byte count and returns any result; BlobHasher
 * routes hashStream through it.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

public interface ContentConsumer {
  Object consume(InputStream in, long length) throws IOException, ContentException;
}
