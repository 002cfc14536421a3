/*
 * Read-only view of result-data size as three long counts: values, database bytes and disk bytes.
 */
package com.elranex.sdk.runtime;

public interface ResultDataSizeSummary {
   long getNumValues();

   long getNumDbBytes();

   long getNumDiskBytes();
}
