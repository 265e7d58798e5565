// Stand-in for the platform interface atg.repository.Query: a constraint on items.
package atg.repository;

public interface Query {
  /** Whether an item meets the constraint. */
  boolean matches(RepositoryItem pItem);
}
