package com.torletor.sentientproducts.android.youwish.exceptions;

/**
 * This is unchecked, so callers need not declare or catch it.
 */
public class MalformedStaticDataException extends RuntimeException {
  // Intentionally blank. Used to throw if the static data is malformed.
}
