package app.timeline.cell2;

/**
 * Start and end offsets of the visible cell range against the full clip range.
 */
class Offset
{
    float startOffset;
    float endOffset;

    /**
     * Both offsets count as zero within 0.0001 px, which is meant to absorb float error.
     */
    boolean isZero()
    {
        return Math.abs(startOffset) <= 0.0001 && Math.abs(endOffset) <= 0.0001;
    }

    @Override
    public String toString()
    {
        return "Offset{" + startOffset + ", " + endOffset + "}";
    }
}
