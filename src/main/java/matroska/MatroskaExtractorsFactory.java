/*
 * Supplies Matroska extractors: default ones come from MatroskaExtractor.newExtractors(), and
 * per-URI creation delegates to ExtractorFactories.createExtractors, passing this factory, the URI
 * and the response headers.
 */
package matroska;

import android.net.Uri;

import java.util.Map;

import extractor.Extractor;
import extractor.ExtractorFactories;
import extractor.ExtractorsFactory;

public final class MatroskaExtractorsFactory implements ExtractorsFactory {

  @Override
  public final Extractor[] getDefaultExtractors() {
    return MatroskaExtractor.newExtractors();
  }

  @Override
  public Extractor[] createExtractors(Uri uri, Map responseHeaders) {
    return ExtractorFactories.createExtractors(this, uri, responseHeaders);
  }
}
