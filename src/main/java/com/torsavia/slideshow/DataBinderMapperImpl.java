/*
 * Gives the data binding framework one dependent mapper, taken from the base adapters library.
 */
package com.torsavia.slideshow;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseIntArray EMPTY_IDS = new SparseIntArray(0);

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single mapper added below.
    final List<DataBinderMapper> results = new ArrayList<DataBinderMapper>(1);
    results.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());

    return results;
  }
}
