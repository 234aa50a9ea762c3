/*
 * Describes one file for hashing: its path, a reader that may be null, and the text attribute,
 * filter flag and encoding that decide how BlobHasher transforms its bytes.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public interface ContentSource {
  FilePath getPath();

  @Nullable
  ContentReader openReader(@Nullable Log log) throws IOException, ContentException;

  Tristate getTextAttribute() throws IOException, ContentException;

  boolean isFiltered() throws IOException, ContentException;

  @Nullable
  String getEncoding() throws IOException, ContentException;
}
