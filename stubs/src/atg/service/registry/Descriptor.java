// Stand-in for the platform interface atg.service.registry.Descriptor: describes one entry of
// a registry.
package atg.service.registry;

public interface Descriptor {
  /** The entry's id, a path such as /folder/name. */
  String getID();
}
