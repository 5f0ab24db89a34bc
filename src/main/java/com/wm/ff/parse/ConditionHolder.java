/*
 * Pairs a set of Condition rules with the source text returned for display.
 */
package com.wm.ff.parse;

public class ConditionHolder
{
    protected Condition[] _cond;
    protected String _src;

    public ConditionHolder(Condition[] conditions, String src)
    {
        _cond = conditions;
        _src = src;
    }

    public String getDisplayString() { return _src; }
    public Condition[] getConditions() { return _cond; }
}
