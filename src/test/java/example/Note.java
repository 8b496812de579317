/*
 * JPA entity holding one note text under a generated Long id.
 */
package example;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class Note {
	@Id
	@GeneratedValue
	Long id;

	String text;
}
