/*
 * Supplies the persistence unit name the producer creates its factory from.
 */
package li.rudin.core.jpa;

public interface PersistenceConfiguration {
	String getUnitName();
}
