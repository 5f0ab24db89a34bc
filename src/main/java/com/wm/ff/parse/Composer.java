/*
 * Builds one flat-file record from field values and writes it to an FFDataSink. Fields are either
 * delimited fields held by index or fixed fields held by offset and length, and a record can have
 * both. Callers fill the record with the put methods, possibly nesting other Composer instances as
 * composite fields, then call compose or getComposedString. compose walks the indexed fields in
 * order, escapes and trims plain values, and recurses into nested composers with the next level of
 * delimiters. It writes separators only where the trim setting or a later value needs them.
 * Positional fields follow through sink.writeField. Separators owed by outer levels travel down
 * the recursion in a chain of Prepender objects.
 */
package com.wm.ff.parse;

import com.wm.ff.parse.io.ByteFFDataSink;
import com.wm.ff.parse.io.CharFFDataSink;
import com.wm.ff.parse.io.FFDataSink;
import com.wm.ff.parse.io.FFFactory;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Vector;

public class Composer
{
    // values for alignment
    public static final int LEFT_PAD = 10;
    public static final int RIGHT_PAD = 20;
    /**
     * trimField leaves a value untrimmed only when the sink's alignment equals NO_PAD; the other
     * two values both lead to trimming.
     */
    public static final int NO_PAD = 30;

    /**
     * Fields put by index, with null entries as gaps. The array is created on the first indexed
     * put with 30 slots: ensureCapacity(20) allocates 20, then grows at once because the length is
     * not above 20.
     */
    Object[] _list = null;
    /**
     * Positional fields as Holder entries, in the order they were put; created lazily and stays
     * null when only indexed puts are used.
     */
    Vector _position;
    /**
     * Highest index in use, or -1 when no indexed field exists; compose and toString read _list
     * from 0 up to and including this mark.
     */
    int _highField = -1;
    /**
     * Largest offset plus length among positional puts, e.g. offset 10 with length 5 gives 15.
     */
    int _totalLength = 0;

    /**
     * Trim flag handed to nested composers; unless the setter below was called, every compose call
     * overwrites it with the trimTrailingDelim it was given.
     */
    private boolean trimTrailingSubDelim;    // allow an override for trimTrailingSubDelim using a flag
    private boolean trimTrailingSubDelimSet = false;       // allow an override for trimTrailingSubDelim using a flag

    /**
     * Returns the override if one was set, otherwise whatever the last compose call copied in
     * (false before any compose).
     */
    public boolean isRemoveEmptySubFields() {
        return trimTrailingSubDelim;
    }

    /**
     * Setting this, even to the value it already has, pins the flag so later compose calls no
     * longer copy the parent's trim setting into it.
     */
    public void setRemoveEmptySubFields(boolean removeEmptySubFields) {
        this.trimTrailingSubDelim = removeEmptySubFields;
        trimTrailingSubDelimSet=true;
    }


    /**
     * Only raises the high mark. A put at index 0 below the mark bumps it by one when slot 0 is
     * occupied, because that put shifts every existing entry up a slot.
     */
    public void setHighField(int newVal)
    {
        // Example of the bump: fields at 0..2 (mark 2), then a put at 0 gives 0 > 2 false, slot 0
        // occupied, so the mark becomes 3.
        if(newVal > _highField)
            _highField = newVal;
        else if (newVal == 0 && _list[0] != null)
            _highField++;
    }

    /**
     * Afterwards index size is valid: when the array is too short it grows to one and a half times
     * size with the old entries copied, e.g. a mark of 35 on a 30-slot array gives 52 slots.
     */
    private void ensureCapacity(int size)
    {
        if(_list == null)
            _list = new Object[size];
        if(_list.length <= size)
        {
            int resize = size + (size / 2);
            Object[] tmp = new Object[resize];
            System.arraycopy(_list, 0, tmp, 0, _list.length);
            _list = tmp;
        }
    }

    public void put(String string, int fieldNum)
    {
        putImpl(string, fieldNum);
    }

    public void put(Composer composer, int fieldNum)
    {
        putImpl(composer, fieldNum);
    }

    /**
     * A put at index 0 inserts rather than overwrites: when slot 0 is already occupied, every
     * entry shifts one place right first. Any other index is set in place, so fields may be put
     * in any order.
     */
    protected void putImpl(Object obj, int fieldNum)
    {
        // Makes sure the array exists before setHighField, which may read slot 0.
        ensureCapacity(20);
        setHighField(fieldNum);
        // Makes the possibly raised or bumped mark a valid index for the shift and store below.
        ensureCapacity(_highField);
        // Trace: entries at 0..2, put(x, 0) has bumped the mark to 3, so three entries move from
        // 0..2 to 1..3 and x lands in slot 0.
        if(fieldNum == 0 && _list[0] != null)
            System.arraycopy(_list, fieldNum, _list, fieldNum + 1, _highField - fieldNum);
        _list[fieldNum] = obj;
    }

    public Object remove(int i)
    {
        // Returns null and changes nothing while the mark is below zero or i is at or past the
        // array's length.
        Object retval = null;
        if(_highField >= 0 && i < _list.length)
        {
            retval = _list[i];
            int length = _list.length - (i + 1);
            _highField--;
            // Every slot after i, up to the array's end, moves one place down; the mark drops by
            // one on each call that gets here, whether or not i was below it.
            System.arraycopy(_list, i + 1, _list, i, length);
        }
        return retval;
    }
    /**
     * One positional field: the value to write, its start offset in the record and its length,
     * later passed to sink.writeField.
     */
    class Holder
    {
        int _offset;
        int _len;
        Object _obj;

        public Holder(Object obj, int offset, int len)
        {
            _obj = obj;
            _len = len;
            _offset = offset;
        }

        public Object getObject() { return _obj; }
        public int getLen() { return _len; }
        public int getOffset() { return _offset; }
    }

    public void put(String string, int offset, int len)
    {
        putImpl(string, offset, len);
    }

    public void put(Composer composer, int offset, int len)
    {
        putImpl(composer, offset, len);
    }

    /**
     * Appends rather than replaces, so two puts at the same offset are both written, in put order.
     */
    void putImpl(Object obj, int offset, int len)
    {
        if(_position == null)
        {
            _position = new Vector();
        }

        Holder tmp = new Holder(obj, offset, len);
        _position.addElement(tmp);
        int size = offset + len;
        if(size > _totalLength)
            _totalLength = size;
    }

    public String toString()
    {
        return toString("");
    }

    /**
     * Lists only the indexed fields, each as index and quoted value; nested composers appear with
     * two more spaces of indent, and positional fields are not shown.
     */
    public String toString(String indent)
    {
        StringBuffer retval = new StringBuffer();
        retval.append(indent + "Composer, highField = " + _highField + "\n");
        for(int i = 0 ; i <= _highField ; i++)
        {
            Object o = _list[i];
            if( o instanceof Composer)
                o = ((Composer) o).toString(indent + "  ");

            retval.append(indent + "  " + i + ": \'" + o + "\'" + "\n");
        }
        return retval.toString();
    }


    /**
     * Quote escaping takes precedence over single-character release. With a null toRelease, or
     * neither char set (-1), the object comes back unchanged. The values of a repeating field
     * (a String[]) are released one by one.
     */
    public static Object release(Object obj, int[] toRelease, int releaseChar, int quoteReleaseChar)
    {
        Object retval = obj;
        if(obj instanceof String[])
        {
            // The array is cloned so the caller's repeating value stays unchanged; each element
            // goes back through release, which then handles it as a single string.
            String[] values = ((String[]) obj).clone();
            for(int i = 0 ; i < values.length ; i++)
                values[i] = (String) release(values[i], toRelease, releaseChar, quoteReleaseChar);
            retval = values;
        }
        else if(toRelease != null)
        {
            if(quoteReleaseChar != -1)
            {
                retval = releaseQuoteEscape(obj, toRelease, quoteReleaseChar);
            }
            else if (releaseChar != -1)
            {
                retval = releaseOneChar(obj, toRelease, releaseChar);
            }
        }
        return retval;
    }

    /**
     * Doubles every quote character and wraps the whole value in quote characters when it contains
     * a quote or any character from toRelease; otherwise the original string comes back. With
     * quote " and toRelease {','}, a,b becomes "a,b" and say "hi" becomes "say ""hi""".
     */
    public static Object releaseQuoteEscape(Object obj, int[] toRelease, int quoteReleaseChar)
    {
        String string = obj.toString();
        CharArrayWriter buf = new CharArrayWriter(string.length() * 2);
        boolean quoteResults = false;
        char[] chars = string.toCharArray();
        for( int i = 0 ; i < chars.length ; i++)
        {
            if(chars[i]==quoteReleaseChar)
            {
                // double the quote character and quote the whole value
                buf.write((char)quoteReleaseChar);
                quoteResults=true;
            }
            else
            {
                // Once quoting is decided the scan for release characters is skipped, but the
                // buffer keeps filling so doubled quotes are kept.
                if (!quoteResults)
                {
                    for(int j=0; j < toRelease.length ; j++)
                    {
                        // quote the value if it contains a character to release
                        if(chars[i]!=-1 && chars[i]==toRelease[j])
                        {
                            quoteResults = true;
                            break;
                        }
                    }
                }
            }

            // always write the original char
            buf.write(chars[i]);

        }
        String retval = null;
        // The buffer is used only when quoting, so a value without special characters is returned
        // as the same instance.
        if(quoteResults)
        {
            retval = (char)quoteReleaseChar + buf.toString() + (char)quoteReleaseChar;
        }
        else
        {
            retval = string;
        }
        return retval;

    }

    /**
     * Writes releaseChar before each character listed in toRelease: with release '?' and toRelease
     * {'+'}, a+b becomes a?+b. The release character itself is escaped only if it is also listed.
     * The original string comes back when nothing matched.
     */
    public static Object releaseOneChar(Object obj, int[] toRelease, int releaseChar)
    {
        String string = obj.toString();
        CharArrayWriter buf = new CharArrayWriter(string.length() * 2);
        boolean found = false;
        char[] chars = string.toCharArray();
        for( int i = 0 ; i < chars.length ; i++)
        {
            for(int j=0; j < toRelease.length ; j++)
            {
                if(chars[i]==toRelease[j])
                {
                    buf.write((char)releaseChar);
                    found=true;
                    break;
                }
            }
            buf.write(chars[i]);
        }
        if(found)
        {
            return buf.toString();
        }
        else
        {
            return string;
        }
    }
    /**
     * Runs one whole record through an EDI data sink over a StringWriter, between startRecord and
     * endRecord, and returns the text written; pad and padChar go to the sink factory.
     */
    public String getComposedString(int[] delimiters, int pad, char padChar, int[] toRelease, int releaseChar, int quoteReleaseChar, boolean trimTrailingDelim) throws IOException
    {
        StringWriter w = new StringWriter();
        FFDataSink sink = FFFactory.createEDIDataSink(w, pad, padChar);
        sink.startRecord();
        DelimiterHolder delimHolder = DelimiterHolder.createDelimiterHolderDirect(delimiters, toRelease, quoteReleaseChar, releaseChar, false, null);
        compose(sink, delimHolder, trimTrailingDelim);
        sink.endRecord();
        return w.toString();
    }

    // same as above, with a repeat field delimiter
    public String getComposedString(int[] delimiters, int pad, char padChar, int[] toRelease, int releaseChar, int quoteReleaseChar, boolean trimTrailingDelim,int repeatFieldDelim) throws IOException
    {
        StringWriter w = new StringWriter();
        FFDataSink sink = FFFactory.createEDIDataSink(w, pad, padChar);
        sink.startRecord();
        DelimiterHolder delimHolder = DelimiterHolder.createDelimiterHolderDirect(delimiters, toRelease, quoteReleaseChar, releaseChar, false, null);
        // compose reads this back from the holder and joins the values of each repeating field
        // with it.
        delimHolder.set_repeatFieldDelimiter(repeatFieldDelim);
        compose(sink, delimHolder, trimTrailingDelim);
        sink.endRecord();
        return w.toString();
    }


    /**
     * Starts the recursion with a root Prepender that owes nothing. The array passed on is
     * getSubDelimiters of the holder's delimiters, and the recursive compose applies
     * getSubDelimiters again for each nested composer. Each nesting level therefore gets its own
     * array and separates its fields with element 0 of it.
     */
    public boolean compose(FFDataSink sink, DelimiterHolder delims, boolean trimTrailingDelim) throws IOException
    {
        int[] delimiters = delims.getDelimiters();
        delimiters = DelimiterHolder.getSubDelimiters(delimiters);
        int[] toRelease = delims.getCharsToRelease();
        int releaseChar = delims.getReleaseChar();
        int quoteReleaseChar =delims.getQuotedReleaseChar();
        int repeatFieldDelim =delims.get_repeatFieldDelimiter();
        return compose(sink, delimiters, toRelease, releaseChar, quoteReleaseChar, trimTrailingDelim,new Prepender ( -1,0), repeatFieldDelim);
    }

    // used with composite delimiters to defer writing pending delimiters until a following field has a value
    class Prepender
    {
        /**
         * Separators still owed at this level; reset to 0 once written, so each run is emitted at
         * most once even when several descendants call prepend.
         */
        int _count;
        int _delim;
        /**
         * Null only at the root; the chain runs from the innermost level up to the root.
         */
        Prepender _parent;

        // set up the data values
        public Prepender (int delim, int count)
        {
            _delim = delim;
            _count = count;
        }

        // cascade the method to go to the bottom, where the parent is null
        public void prepend ( FFDataSink sink) throws IOException
        {
            // Recursing first writes the outermost owed separators before the inner ones, matching
            // the order the levels appear in the record.
            if(_parent != null)
                _parent.prepend(sink);

            for(int j = 0 ;  j < _count ; j++)
                sink.append((char)_delim);
            _count = 0;    // clear it for the next
        }

        // chain a new prepender to this one
        public Prepender addPrepender(int delim, int count)
        {
            Prepender retval = new Prepender(delim, count);
            retval._parent = this;
            return retval;
        }
    }

    /**
     * Passes -1 as the repeat delimiter, so a String[] value is not joined.
     */
    public boolean compose(FFDataSink sink, int[] delimiters, int[] toRelease, int releaseChar, int quoteReleaseChar, boolean trimTrailingDelim, Prepender prepender) throws IOException
    {
        return compose(sink, delimiters, toRelease, releaseChar, quoteReleaseChar, trimTrailingDelim, prepender, -1);
    }

    // trimTrailingDelim == true indicates that the trailing delimiters for this
    // record should be trimmed

    // repeatFieldDelim separates the values of a repeating field
    public boolean compose(FFDataSink sink, int[] delimiters, int[] toRelease, int releaseChar, int quoteReleaseChar, boolean trimTrailingDelim, Prepender prepender, int repeatFieldDelim) throws IOException
    {
        // Delimiters for nested composers; this level separates its own fields with delimiters[0].
        int[] subDelim = DelimiterHolder.getSubDelimiters(delimiters);

        boolean written = false;
        // Runs on every call, so without an override the nested trim setting follows the most
        // recent parent.
        if(!trimTrailingSubDelimSet) // if we have not set an override
          trimTrailingSubDelim = trimTrailingDelim;    // set the base flag for trimming subfields to that of the parent.

        // Separators owed before the next written value, counting every index passed since the
        // last write, whether null or skipped. With '*', A at 0, nothing at 1 and C at 2, A is
        // written, then index 2 is reached with cnt 2 and **C follows, giving A**C.
        int cnt = -1;
        for(int i = 0 ; i <= _highField ; i++)    // compose each piece
        {
            Object obj = _list[i];
            cnt++;
            if(obj != null)
            {
                if(obj instanceof Composer)
                {

                    // Nested output goes to a fresh sink of the same kind built over the current
                    // one, so its bytes can be tested for emptiness before any separator of this
                    // level is written.
                    FFDataSink sinkForComposite = null;
                    String encoding=null;

                    if(sink instanceof CharFFDataSink)
	                    {
	                      sinkForComposite = new CharFFDataSink(sink); // refer the current sink
	                        encoding = ((CharFFDataSink)sinkForComposite).get_encoding();
	                    }
                     else if (sink instanceof ByteFFDataSink)
	                    {
	                         sinkForComposite = new ByteFFDataSink(sink); // refer the current sink
	                      encoding = ((ByteFFDataSink)sinkForComposite).get_encoding();
                    }

                    // The child Prepender owes this level's cnt separators. If the nested composer
                    // writes a value, it flushes them and every ancestor's into its own output,
                    // clearing those shared counts.
                    boolean result = ((Composer) obj).compose(sinkForComposite, subDelim, toRelease, releaseChar, quoteReleaseChar, trimTrailingSubDelim, prepender.addPrepender(delimiters[0], cnt));
                    // Decoded with the sink's encoding, or UTF8 when it has none.
                    String comp = new String(sinkForComposite.getRecordBytes(),(encoding!=null)?encoding:"UTF8" );

                    if(comp != null && comp.length() > 0)
                    {

                        // Text came out but the nested call reported nothing written, e.g. only
                        // positional fields, so this level writes its owed separators in front of
                        // that text.
                        if(!result)
                        {
                            for(int j = 0 ;  j < cnt ; j++)
                            sink.append((char)delimiters[0]);
                        }
                        result = true;
                        sink.append(comp);
                    }

                    // When nothing was produced cnt keeps counting, so the empty composite still
                    // takes one separator position.
                    if (result)
                    {
                        cnt = 0;
                        written = true;
                    }
                }
                else
                {
                    if(toRelease != null)
                        obj = Composer.release(obj, toRelease, releaseChar, quoteReleaseChar);
                    //if it is a repeat record then we could take every elemet and append it to the final sting with repeat field delimiter.
                    if(obj instanceof String[] && repeatFieldDelim!=-1)
                    {
                        // Values are joined with repeatFieldDelim and the last delimiter is cut:
                        // with '~', {"a","b"} gives a~b and an empty array gives an empty string.
                        String[] tempObj=(String[])obj;
                        StringBuffer tempBuffer= new StringBuffer();

                        for(int l=0;l<tempObj.length;l++)
                        {
                            //append one by one in tempbuffer.
                            tempBuffer.append(tempObj[l]+new String(new char[] { ((char) repeatFieldDelim)}));
                        }
                        // reassign it to obj .

                        obj=tempBuffer.substring(0,Math.max(tempBuffer.length()-1,0));
                     }

                    String tmp = obj.toString();

                    // Without trimming every non-null value is written, even an empty one. With
                    // trimming an empty value is skipped and its separator stays owed. Emptiness
                    // is tested before trimField, so a value of spaces still counts and may be
                    // written as an empty string.
                    if(!trimTrailingDelim || (tmp != null && tmp.length() > 0))
                    {
                        // Separators owed by outer levels go first, then this level's.
                        prepender.prepend(sink);
                        for(int j = 0 ;  j < cnt ; j++)
                            sink.append((char)delimiters[0]);
                        cnt = 0;
                        tmp = trimField(tmp, sink.getAlign());
                        sink.append(tmp);
                        written = true;
                    }
                }
            }
        }

        // Without trimming, separators owed for trailing null or empty indexes are written here,
        // e.g. a mark of 3 with only index 0 set ends in three separators. written becomes true
        // even if no value came out. With trimming they are dropped.
        if(!trimTrailingDelim)
        {
            prepender.prepend(sink);
            for(int j = 0 ;  j < cnt ; j++)
                sink.append((char)delimiters[0]);
            written = true;
        }

        // Positional fields come after the delimited ones, each written through sink.writeField at
        // its own offset and length, with null written as an empty string.
        if(_position != null)
        {
            int vSize = _position.size();
            for(int i = 0 ; i < vSize ; i++)
            {
                Holder holder =  (Holder) _position.elementAt(i);
                Object obj = holder.getObject();
                String val = null;
                if(obj == null)
                    obj="";
                // Nested composers here write straight into this sink with this level's
                // delimiters, not subDelim, and their result does not change the return value.
                if(obj instanceof Composer)
                {

                    ((Composer) obj).compose(sink, delimiters, toRelease, releaseChar, quoteReleaseChar, trimTrailingSubDelim, prepender.addPrepender(delimiters[0], cnt));
                }
                else
                {
                    val = obj.toString();
                    val = trimField(val, sink.getAlign());
                    sink.writeField(val, holder.getOffset(), holder.getLen());
                }
            }
        }

        // True when an indexed value was written or trailing separators were emitted; positional
        // writes are not counted.
        return written;
    }

    // trims the field unless no padding alignment is used
    static String trimField(String buf, int align)
    {
        // When Config.dontTrimControlCharacters() holds, only characters Character.isWhitespace
        // accepts are removed, while String.trim removes every character up to U+0020. So a value
        // starting with control character 0x01 and ending in a space keeps the 0x01 in the first
        // case but loses it in the second.
        if(align != Composer.NO_PAD && buf != null)
        {
            if(Config.dontTrimControlCharacters())
            {
                // use our own trim method so that only whitespace,
                // not other control characters, is removed

                    return removeWhitespaces( buf);
            }

            else
            {
                return buf.trim();
                 }
         }
        return buf;
    }

    /**
     * Returns the same instance when nothing is trimmed; an all-whitespace value gives an empty
     * string.
     */
    private static String removeWhitespaces(String buf)
    {
         char[] val = buf.toCharArray();
         int len = buf.length();
         int st = 0;
         while((st < len) && (Character.isWhitespace(val[st])))
         {
                    st++;
         }
         while((st < len) && (Character.isWhitespace(val[len-1])))
         {
                     len--;
         }
         return  ((st > 0) || (len < buf.length()))? new String(val, st, len - st):buf;
    }
}
