package com.elranex.sdk.visual.options;

public interface RelationBarGraphVisualOptions
    extends BarGraphVisualOptions 
{
    
    /**
     * Codes for setRelationType. 999 marks an unknown relation, apart from the real codes 0 and 1.
     */
    public static final int RELATION_CORRELATION = 0;
    public static final int RELATION_EFFECT      = 1;
    public static final int RELATION_UNKNOWN     = 999;
    
	/**
	 * Set the type of relation.
	 * @param relationType
	 */
	public void setRelationType(int relationType);
	
	/**
	 * Obtain the type of relation.
	 * @return  the relation type
	 */
	public int getRelationType();
}
