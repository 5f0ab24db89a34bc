package com.wm.ff.parse.io;

import java.util.Arrays;

/**
 * A CharArray you can write to to write data into it.
 */
public class CharBuffer {

  /** number of elements in the array. */
  protected int _size;

  /** the entire array of data. */
  protected char[] _buf;

  /** pad character. */
  protected char _pad;

  /** the default size of the buffer. */
  public static int DEFAULT_SIZE = 100;

  
  /**
   * The whole array is pre-filled with the pad so gaps left by positioned writes come out as
   * padding.
   */
  public CharBuffer(int size, char pad) {
    _pad = pad;
    _buf = new char[size];
    Arrays.fill(_buf, _pad);
  }

  public CharBuffer(char pad) {
    this(DEFAULT_SIZE, pad);
  } // public CharBuffer(char)

  /**
   * Growing the logical size exposes slots that already hold the pad character.
   */
  public void resize(int newSize) {
    // resize never shrinks the array.
    if (newSize > _size) {
      // ensure its the right size.
      ensureCapacity(newSize, true);
      _size = newSize;
    }

  } // public void resize(int)

  public int capacity() {
    return _buf.length;
  }

  /**
   * ensureCapacity() should always be called before any
   * writes are written.
   *
   * Fills the new space with the pad character if format is set.
   * @param newSize
   */
  public void ensureCapacity(int newSize, boolean format) {
    // Grows to exactly newSize with no extra room, so appending one character at a time copies the
    // array every time.
    if (newSize > _buf.length) {
      char[] newbuf = new char[newSize];

      // Only the first _size characters are kept; pad left past _size in the old array is lost
      // unless format is true.
      System.arraycopy(_buf, 0, newbuf, 0, _size);
      if (format) {
        Arrays.fill(newbuf, _size, newSize, _pad);
      }

      _buf = newbuf;

    }

  } // public void ensureCapacity(int)

  /**
   * Contents remain; old characters past the new size can show up again in later writes that grow
   * the buffer.
   */
  public void reset() {
    _size = 0;
  } // public void reset()

  public int size() {
    return _size;
  } // public int size()

  public char[] getBuffer() {
    return _buf;
  } // public char[] getBuffer()

  public void write(String toAppend) {
    char[] tmp = toAppend.toCharArray();

    // size of this buffer after the insertion.
    int newSize = _size + tmp.length;

    ensureCapacity(newSize, false);
    // now write it all out arcopy.
    System.arraycopy(tmp, 0, _buf, _size, tmp.length);

    // now increment the size.
    _size = newSize;

  } // public void write(String toAppend)

  public void write(char c) {
    int newSize = _size + 1;

    ensureCapacity(newSize, false);

    _buf[_size] = c;
    _size = newSize;
    }

  /**
   * Writing past _size extends the size, and the gap keeps whatever pad or old data it held.
   */
  public void write(char c, int pos) {
    int newSize = pos + 1;

    ensureCapacity(newSize, true);

    _buf[pos] = c;
    if (newSize > _size) {
      _size = newSize;
    }

  }

  /**
   * Debug helper that lists each character with its numeric code.
   */
  public static String toDebugString(char[] chars, int start, int end) {
    StringBuffer buf = new StringBuffer();

    for (int i = start; i < end; i ++ ) {
      buf.append(chars[i]);
      buf.append("(" + (int) chars[i] + ")");
    }

    return buf.toString();
  }

  /**
   * Write to a specific index each of the bytes in srcPos to srcPos + length.
   *
   * @param chars
   * @param srcPos
   * @param destPos
   * @param length
   */
  public void write(char[] chars, int srcPos, int destPos, int length) {
    int end = destPos + length;

    // The pad fill covers any gap between the old size and destPos.
    ensureCapacity(end, true);

    System.arraycopy(chars, srcPos, _buf, destPos, length);

    if (end > _size) {
      _size = end;
    }

  } // public void write(char[], int, int,)

  public void fill(int fromIndex, int toIndex, char pad) {
    fill(fromIndex, toIndex, pad, true);
  }

  /**
   * Fills the range with the pad character, used for
   * padding/aligning data.  Will grow the size if
   * resize is requested.
   *
   * @param fromIndex
   * @param toIndex
   * @param pad
   */
  public void fill(int fromIndex, int toIndex, char pad, boolean resize) {
    // The range must already lie within the capacity; this call never grows the array.
    Arrays.fill(_buf, fromIndex, toIndex, pad);
    if (resize && toIndex > _size) {
      _size = toIndex;
    }
  }


} // public class CharBuffer
