// Stand-in for the platform class atg.droplet.TagConverterManager: the tag converters, by name.
package atg.droplet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TagConverterManager {
  private static final Map<String, TagConverter> sConverters = new ConcurrentHashMap<>();

  /** Registers a converter under its name; a later one of the same name replaces it. */
  public static void registerTagConverter(TagConverter pConverter) {
    sConverters.put(pConverter.getName(), pConverter);
  }

  /** The converter of a name, or null. */
  public static TagConverter getTagConverterByName(String pName) {
    return sConverters.get(pName);
  }
}
