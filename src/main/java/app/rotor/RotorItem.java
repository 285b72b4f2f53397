/*
 * Value holder for one rotor entry: the class name to run, the spoken label and the configuration
 * id, set only through the constructor.
 */
package app.rotor;

public class RotorItem {
  private String className;
  private String label;
  private String item;

  public RotorItem() {}

  public RotorItem(String className, String label, String item) {
    this.className = className;
    this.label = label;
    this.item = item;
  }

  public String getLabel() {
    return label;
  }

  public String getClassName() {
    return className;
  }
}
