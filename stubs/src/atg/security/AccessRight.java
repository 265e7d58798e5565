// Stand-in for the platform interface atg.security.AccessRight: a named right to do something.
package atg.security;

public interface AccessRight {
  String getName();
}
