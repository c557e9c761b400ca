package com.evnetix.lhstacks.engine;

import java.util.ArrayList;

import org.jbox2d.common.Vec2;

/**
 * Stackable object. This class will generally be inherited from Physical objects.
 */
public interface Stackable {
	/**
	 * Sets the "proper hit point" of this object. This hit point is used to calculate scoring,
	 * such as the distance from the edge of the object, or the distance from the centre of the object.
	 * This level of detail is out of the scope of the game-engine, refer to the specific child class
	 * for more detail.
	 * @param worldPoint The world point of impact on this object. 
	 */
	public void setImpactPoint(Vec2 worldPoint);
	/**
	 * Returns the points along a ray, at most maxDist apart.
	 */
	public ArrayList raycast(Vec2 start, Vec2 end, float maxDist);
	
	/**
	 * Set the base value assigned to this object.
	 * The base value is a fixed value.
	 * @param baseValue The base score value of this object.
	 */
	public void setBaseValue(float baseValue);
	
	/**
	 * Query the base value associated to this object. This value does not generally change, and
	 * is based solely on the characteristics of the object, not its position.
	 * @return The fixed, permanent base score of this object.
	 */
	public float getBaseValue();
	
	/**
	 * Returns the total value of this object.
	 * @return The total value of this object
	 */
	public float getTotalValue();
	
	/**
	 * Notifies this physical object whose parent manages it.
	 * @param parentObject The manager of this object.
	 */
	public void setParent(Stackable parentObject);
	
	/**
	 * Returns the parent managing this object
	 * @return The parent, who controls this object
	 */
	public Stackable getParent();
	
	/**
	 * Returns a list of all objects that this object is touching.
	 * @param valueAffecting True for all objects that affect score calculation, false for all objects that is this object is touching.
	 * @return Arraylist of (Stackable) objects that this object is touching
	 */
	public ArrayList getTouchingObjects(boolean valueAffecting);
	
	/**
	 * Value deeming whether this object is an island in terms of having stationary and
	 * non-stationary children.
	 * @return True if the stack below this object has no non-stationary pieces, false otherwise.
	 */
	public boolean isKinematic();

}
