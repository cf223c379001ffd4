/*
 * Makes an ArrayList whose overridden mutators each call the subclass's checkMutable hook before
 * delegating to ArrayList. A throw from checkMutable stops the change, since super is never
 * reached.
 */
package app.guard;

import java.util.ArrayList;
import java.util.Collection;

public abstract class GuardedList extends ArrayList {

  /**
   * Passes the capacity straight to ArrayList; nothing is added, so checkMutable does not run
   * during construction.
   */
  public GuardedList(int initialCapacity) {
    super(initialCapacity);
  }

  /**
   * Called before every modification of this list.
   */
  public abstract void checkMutable();

  @Override
  public boolean add(Object o) {
    checkMutable();
    return super.add(o);
  }

  @Override
  public boolean addAll(Collection c) {
    checkMutable();
    return super.addAll(c);
  }

  @Override
  public void clear() {
    checkMutable();
    super.clear();
  }

  @Override
  public Object remove(int index) {
    checkMutable();
    return super.remove(index);
  }

  @Override
  public boolean removeAll(Collection c) {
    checkMutable();
    return super.removeAll(c);
  }

  @Override
  protected void removeRange(int fromIndex, int toIndex) {
    // Protected, so only subclass code calls it directly; the check still runs before the range is
    // dropped.
    checkMutable();
    super.removeRange(fromIndex, toIndex);
  }

  @Override
  public boolean retainAll(Collection c) {
    checkMutable();
    return super.retainAll(c);
  }

  @Override
  public Object set(int index, Object element) {
    checkMutable();
    return super.set(index, element);
  }

  @Override
  public void add(int index, Object element) {
    checkMutable();
    super.add(index, element);
  }

  @Override
  public boolean addAll(int index, Collection c) {
    checkMutable();
    return super.addAll(index, c);
  }

  @Override
  public boolean remove(Object o) {
    // Checked even when o is absent and the list would not change, so a rejecting hook refuses the
    // call anyway.
    checkMutable();
    return super.remove(o);
  }

}
