package com.drarovo.ui.widgets.fields.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class FieldViewIdGenerator {
  private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

  /**
   * Generates a view id, wrapping back to 1 once it would exceed 0x00ffffff.
   *
   * @return a generated ID value
   */
  public static int generateCustomViewId() {
    // Retries until compareAndSet wins, so concurrent callers never get the same id within one
    // cycle.
    for (; ; ) {
      final int result = sNextGeneratedId.get();
      int newValue = result + 1;
      if (newValue > 0x00ffffff) newValue = 1; // Roll over to 1, not 0.
      if (sNextGeneratedId.compareAndSet(result, newValue)) {
        // Returns the value before the increment, so the first call gives 1.
        return result;
      }
    }
  }
}
