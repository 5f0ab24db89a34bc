/*
 * Holds how one record is used inside a flat file schema: its id, the nested record definition,
 * whether it is mandatory, how often it may occur, its position, its area and whether undefined
 * data is allowed. It converts between three forms: the parser's NodeUsage, an IData map keyed by
 * the constants below, and back into a NodeUsage. The IData constructor reads each key only if it
 * is present and otherwise keeps a default. It reports bad values to the ErrorCollector, and for
 * some keys it first enters a layer so the error is tied to that key. getAsIData writes every key
 * back, turning the sentinel integers into the Unlimited, NoPosition and NoArea strings so that
 * the constructor can read its output again.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.NodeUsage;

public class RecordUsage {
    /**
     * These keys name the IData form; the constructor and getAsIData both use them, so renaming
     * one changes which documents are accepted and written.
     */
    public static final String RECORD_ID_KEY = "RecordId";
    public static final String RECORD_KEY = "Record";
    public static final String MANDATORY_KEY = "Mandatory";
    public static final String MAX_OCCUR_KEY = "MaxOccur";
    public static final String POSITION_KEY = "Position";
    public static final String AREA_ID_KEY = "AreaId";
    public static final String ALLOW_UNDEFINED_DATA_KEY = "AllowUndefinedData";

    /**
     * These strings stand in the IData form for the NodeUsage sentinel integers that have no plain
     * numeric spelling.
     */
    public static final String UNLIMITED = "Unlimited";
    public static final String NO_AREA = "NoArea";
    public static final String NO_POSITION = "NoPosition";

    protected boolean _mandatory;
    /**
     * Holds either NodeUsage.UNLIMITED_OCCUR or a parsed count; a count below one is still stored
     * by the IData constructor, which also reports it.
     */
    protected int _maxOccur;
    protected int _position;
    protected int _areaId;
    protected boolean _allowUndefinedData;

    protected String _recordId;
    protected Record _record;

    /**
     * Unlike the IData constructor, this leaves the Java defaults: maxOccur, position and area are
     * 0, not 1 and the sentinels, and record is null.
     */
    public RecordUsage() {
    }

    /**
     * The nested Record is built from the same NodeUsage, so the usage fields and the record
     * definition come from one parser node.
     */
    protected RecordUsage(NodeUsage recordUsage) {
        _recordId = recordUsage.getName();
        _mandatory = recordUsage.isManditory();
        _maxOccur = recordUsage.getMaxOccur();
        _position = recordUsage.getPosition();
        _areaId = recordUsage.getArea();
        _allowUndefinedData = recordUsage.isUndefinedDataAllowed();
        _record = new Record(recordUsage);
    }

    /**
     * Each present value must be a String, or an IData for Record; any other type makes the cast
     * throw ClassCastException.
     */
    protected RecordUsage(IData data, ErrorCollector errors) {
        _mandatory = false;
        _maxOccur = 1;
        // Defaults apply when a key is absent: NodeUsage.NO_POSITION and NodeUsage.NO_AREA,
        // matching the sentinels written back by getAsIData.
        _position = NodeUsage.NO_POSITION;
        _areaId = NodeUsage.NO_AREA;

        IDataCursor cur = data.getCursor();

        // Each lookup moves the cursor with first, so the order of the keys in data does not
        // matter.
        if (cur.first(RECORD_ID_KEY)) {
            errors.enteringLayer(RECORD_ID_KEY);
            _recordId = (String)cur.getValue();
            errors.exitingLayer();
        }

        if (cur.first(RECORD_KEY)) {
            errors.enteringLayer(RECORD_KEY);
            // The nested record is read with the same collector. If the key is absent, _record
            // stays null and getAsBoundClass later reports NULL_RECORD.
            _record = new Record((IData)cur.getValue(), errors);
            errors.exitingLayer();
        }

        if (cur.first(MANDATORY_KEY)) {
            // Any value other than a case-insensitive "true", such as "yes" or "1", gives false
            // without an error.
            _mandatory = "true".equalsIgnoreCase((String)cur.getValue());
        }

        // The layer is entered before the presence check, so each enteringLayer is always matched
        // by exitingLayer whether or not the key exists.
        errors.enteringLayer(MAX_OCCUR_KEY);
        if (cur.first(MAX_OCCUR_KEY)) {
            String tmp = (String)cur.getValue();

            if (UNLIMITED.equals(tmp)) {
                // UNLIMITED_OCCUR stands for "Unlimited"; getAsIData turns it back into the string,
                // so the two must stay paired.
                _maxOccur = NodeUsage.UNLIMITED_OCCUR;
            } else {
                try {
                    // "0" is stored as 0 and reported as MAX_OCCURS_BAD; "abc" throws, so
                    // _maxOccur keeps its default of 1 and the same error is added.
                    _maxOccur = Integer.parseInt(tmp);

                    if (_maxOccur < 1) {
                        errors.addError(Resources.getLocalizedMessage(Resources.MAX_OCCURS_BAD, tmp));
                    }
                } catch (NumberFormatException e) {
                    errors.addError(Resources.getLocalizedMessage(Resources.MAX_OCCURS_BAD, tmp));
                }
            }
        }
        errors.exitingLayer();

        errors.enteringLayer(POSITION_KEY);
        if (cur.first(POSITION_KEY)) {
            String tmp = (String)cur.getValue();

            if (NO_POSITION.equals(tmp)) {
                // Any other integer, negative ones included, is accepted as a position; only
                // NoPosition maps to the NO_POSITION sentinel.
                _position = NodeUsage.NO_POSITION;
            } else {
                try {
                    // If parsing fails, _position keeps the NO_POSITION default set above.
                    _position = Integer.parseInt(tmp);
                } catch (NumberFormatException e) {
                    errors.addError(Resources.getLocalizedMessage(Resources.POS_KEY_BAD, tmp));
                }
            }
        }
        errors.exitingLayer();

        errors.enteringLayer(AREA_ID_KEY);
        if (cur.first(AREA_ID_KEY)) {
            String tmp = (String) cur.getValue();

            if (NO_AREA.equals(tmp)) {
                _areaId = NodeUsage.NO_AREA;
            } else {
                try {
                    // A parsed -3 is reported as an error here, but because it equals the NO_AREA
                    // sentinel, getAsIData would write it out as NoArea.
                    _areaId = Integer.parseInt((String)cur.getValue());
    
                    // For example, "0" is accepted, while "-1" is stored and also reported as
                    // BAD_AREA_KEY.
                    if (_areaId < 0) {
                        errors.addError(Resources.getLocalizedMessage(Resources.BAD_AREA_KEY, tmp));
                    }
                } catch (NumberFormatException e) {
                    errors.addError(Resources.getLocalizedMessage(Resources.BAD_AREA_KEY, tmp));
                }
            }
        }
        errors.exitingLayer();

        // If the key is absent, the field keeps Java's default of false.
        if (cur.first(ALLOW_UNDEFINED_DATA_KEY)) {
            _allowUndefinedData = "true".equalsIgnoreCase((String)cur.getValue());
        }

        cur.destroy();
    }

    /**
     * Returns null when no record is set, after adding NULL_RECORD; callers must check for null
     * before using the result.
     */
    public NodeUsage getAsBoundClass(ErrorCollector errors) {
        NodeUsage retval = null;

        if (_record == null) {
            errors.addError(Resources.getLocalizedMessage(Resources.NULL_RECORD));
        } else {
            errors.enteringLayer(RECORD_KEY);
            retval = _record.getAsBoundClass(errors, _recordId);
            errors.exitingLayer();

            // These setters run after Record.getAsBoundClass, so the returned node carries this
            // usage's values.
            retval.setName(_recordId);
            retval.setManditory(_mandatory);
            retval.setMaxOccur(_maxOccur);
            retval.setPosition(_position);
            retval.setArea(_areaId);
            retval.allowUndefinedData(_allowUndefinedData);
        }

        return retval;
    }

    public IData getAsIData(ErrorCollector errors) {
        IData retval = IDataFactory.create();
        IDataCursor cur = retval.getCursor();

        // String.valueOf turns a null id into the text "null", which a later read stores as the id
        // "null".
        IDataUtil.put(cur, RECORD_ID_KEY, String.valueOf(_recordId));

        // The Record key is left out when there is no record, so reading the result back leaves
        // _record null.
        if (_record != null) {
            IDataUtil.put(cur, RECORD_KEY, _record.getAsIData(errors));
        }

        // Booleans are written as "true" or "false", which the constructor reads
        // case-insensitively.
        IDataUtil.put(cur, MANDATORY_KEY, String.valueOf(_mandatory));

        if (_maxOccur == NodeUsage.UNLIMITED_OCCUR) {
            IDataUtil.put(cur, MAX_OCCUR_KEY, UNLIMITED);
        } else {
            IDataUtil.put(cur, MAX_OCCUR_KEY, String.valueOf(_maxOccur));
        }

        if (_position == NodeUsage.NO_POSITION) {
            IDataUtil.put(cur, POSITION_KEY, NO_POSITION);
        } else {
            IDataUtil.put(cur, POSITION_KEY, String.valueOf(_position));
        }

        if (_areaId == NodeUsage.NO_AREA) {
            IDataUtil.put(cur, AREA_ID_KEY, NO_AREA);
        } else {
            IDataUtil.put(cur, AREA_ID_KEY, String.valueOf(_areaId));
        }

        IDataUtil.put(cur, ALLOW_UNDEFINED_DATA_KEY, String.valueOf(_allowUndefinedData));

        cur.destroy();

        return retval;
    }

    /**
     * The accessors do no checking: setMaxOccur(0) is accepted here even though the IData
     * constructor would report it.
     */
    public String getRecordId() {
        return _recordId;
    }

    public void setRecordId(String recordId) {
        _recordId = recordId;
    }

    public Record getRecord() {
        return _record;
    }

    public void setRecord(Record record) {
        _record = record;
    }

    public boolean getMandatory() {
        return _mandatory;
    }

    public void setMandatory(boolean mandatory) {
        _mandatory = mandatory;
    }

    public int getMaxOccur() {
        return _maxOccur;
    }

    public void setMaxOccur(int maxOccur) {
        _maxOccur = maxOccur;
    }

    public int getPosition() {
        return _position;
    }

    public void setPosition(int position) {
        _position = position;
    }

    public int getAreaId() {
        return _areaId;
    }

    public void setAreaId(int areaId) {
        _areaId = areaId;
    }

    public boolean getAllowUndefinedData() {
        return _allowUndefinedData;
    }

    public void setAllowUndefinedData(boolean allowUndefinedData) {
        _allowUndefinedData = allowUndefinedData;
    }
}
