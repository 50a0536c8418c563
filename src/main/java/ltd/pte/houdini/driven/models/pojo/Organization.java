/*
 * Declares an empty class with no fields or methods beyond the implicit default constructor.
 */
package ltd.pte.houdini.driven.models.pojo;

public class Organization {

}
