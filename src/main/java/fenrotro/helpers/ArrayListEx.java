/*
 * Wraps an untyped Vector as a simple list whose elements callers cast back from Object. Each
 * method forwards to the Vector, so out-of-range indexes in removeAt and get throw, while swap
 * ignores them.
 */
package fenrotro.helpers;

import java.util.Vector;

/*
    ArrayList with extra features added
*/
public class ArrayListEx
{
	protected Vector items;
	
	public ArrayListEx() 
	{
		items = new Vector();
	}

	public Object removeAt(int _index)
	{
		return items.remove(_index);
	}

	public void add(Object _object)
	{
		items.addElement(_object);
	}
	
	public Object get(int _index)
	{
		return items.elementAt(_index);
	}
	
	public int size()
	{
		return items.size();
	}
	
	public void clear()
	{
		items.removeAllElements();
	}
	
	/*
	Exchange elementAt(_indexSource) with elementAt(_indexTarget);
	does nothing if either index is out of range
	*/
	public void swap(int _indexSource, int _indexTarget)
	{
		
		// Bad indexes leave the list unchanged; for example swap(0, 2) on [a, b, c] gives [c, b,
		// a].
		if(    items == null
			|| _indexSource < 0 || _indexTarget < 0
			|| _indexSource >= items.size() || _indexTarget >= items.size()){
				return;
		}
				
		Object objSource = items.elementAt(_indexSource);
		Object objTarget = items.elementAt(_indexTarget);
		
		items.set(_indexTarget, objSource);
		items.set(_indexSource, objTarget);
		
	}
	
	public Object[] getObjects()
	{
		Object[] result = null;
		if(items != null)
		{
			
			// Copies into a new array of the current size, so later changes to the list don't
			// alter it.
			result = new Object[items.size()];
			for(int i=0; i< items.size(); i++)
			{
				result[i] = items.elementAt(i);	
			}
		}
		return result;
	}
}
