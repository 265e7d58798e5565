// Stand-in for the platform interface atg.security.AccessRight: a named right.
package atg.security;

public interface AccessRight {
  String getName();
}
