// Stand-in for the platform interface atg.droplet.TagConverter: turns a property value into the
// text a page writes in a tag, and the text a form sends back into the value.
package atg.droplet;

public interface TagConverter {
  /** The name a tag gives to choose the converter. */
  String getName();

  Object convertStringToObject(String pValue);

  String convertObjectToString(Object pValue);
}
