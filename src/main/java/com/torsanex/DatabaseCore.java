/*
 * DatabaseCore holds the key-value map behind a database object or array and resolves dotted
 * property paths against it. performDeepAction checks and splits the path, then deepAction walks
 * one segment per recursion, descending into nested object or array cores. Only Set creates
 * missing intermediate objects. set rejects null payloads and cycles using the inObjectGraph flag,
 * which leaveGraph clears when a child is removed. Subclasses supply key parsing and the map,
 * which cores built from channel properties fill on the first getValues call.
 */
package com.torsanex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

abstract class DatabaseCore<K extends Comparable<K>>
{
	/**
	 * Returns a new list, so sorting it leaves the map's insertion order untouched.
	 */
	protected ArrayList<K> keys(boolean sorted)
	{
		ArrayList<K> keys = new ArrayList<K>(getValues().keySet());
		if (sorted) {
			Collections.sort(keys);
		}
		return keys;
	}
	
	protected abstract K makeKey(String key);
	
	protected abstract Map<K, BigDBValue> getValues();
	
	/**
	 * Set once a core is held by a parent or loaded from channel properties; set refuses to attach
	 * a core carrying this flag.
	 */
	protected boolean inObjectGraph;
	
	/**
	 * Null means not built yet; getValues builds it on demand, so read it through getValues.
	 */
	protected Map<K, BigDBValue> values = null;
	
	/**
	 * notNull chooses between throwing and returning null when no value is found on the path.
	 */
	BigDBValue deepGet(String path, boolean notNull) throws TorsaNexError {
		
		BigDBValue value = performDeepAction(path, DeepAction.Get, null);
		if (value == null) {
			if (notNull) {
				throw new TorsaNexError(ErrorCode.GeneralError, "Property does not exist: " + path);
			}
			return null;
		}
		return value;
	}
	
	BigDBValue deepSet(String path, BigDBValue value) throws TorsaNexError {
		return performDeepAction(path, DeepAction.Set, value);
	}
	
	/**
	 * A leading or trailing dot, as in ".a" or "a.", throws. An inner empty segment, as in "a..b",
	 * splits to ["a", "", "b"] and is looked up as an empty key.
	 */
	BigDBValue performDeepAction(String path, DeepAction action, BigDBValue argument) throws TorsaNexError {
		
		if (path.endsWith(".") || path.startsWith(".")) {
			throw new TorsaNexError(ErrorCode.GeneralError, "Malformed property expression: " + path);
		}
		
		String[] steps = path.split("\\.");
		if (steps.length < 0) {
			throw new TorsaNexError(ErrorCode.GeneralError, "You didn't specify a property.");
		}
		
		return deepAction(steps, 0, action, argument);
	}
	
	/**
	 * For steps [a, b, c], steps 0 and 1 descend into the children under a and then b, and the
	 * action runs at step 2 on the core holding c.
	 */
	BigDBValue deepAction(String[] steps, int step, DeepAction action, BigDBValue argument) throws TorsaNexError {
		boolean finalStep = step == steps.length - 1;
		K key = makeKey(steps[step]);
		if (finalStep) {
			switch (action) {
				case Get:
					Map<K, BigDBValue> values = getValues();
					// A missing key yields null, which deepGet turns into null or an error.
					return values.containsKey(key) ? values.get(key) : null;
				case Set:
					set(key, argument);
					return null;
				case Remove:
					values = getValues();
					if (values.containsKey(key)) {
						// The removed child leaves the graph so it can be set somewhere else.
						leaveGraph(values.remove(key));
					}
					return null;
			}
			
			return null;
		} else {
			Map<K, BigDBValue> o = getValues();
			
			if (o.containsKey(key)) {
				BigDBValue value = o.get(key);
				if (value.type == BigDBValueType.Obj) {
					return value.getObject().core.deepAction(steps, step + 1, action, argument);
				}
				else if (value.type == BigDBValueType.Array) {
					return value.getArray().core.deepAction(steps, step + 1, action, argument);
				}
				// Builds the path up to the failing segment for the message; for steps [a, b, c]
				// failing at step 1 this gives "a.b".
				String on = "";
				for (int i = 0; i != step + 1; ++i) {
					on = on + (i == 0 ? "" : ".") + steps[i];
				}
				throw new TorsaNexError(ErrorCode.GeneralError, "Cannot access " + join(".", steps) + " because " + on + " is not an object, but rather of type: " + value.type);
			}
			
			// Set on "x.y" with no x creates an empty object at x and continues inside it, while
			// Get and Remove stop here and return null without changes.
			if (action == DeepAction.Set) {
				DatabaseObject no = new DatabaseObject();
				// Put directly rather than through set, since the new object is empty and cannot
				// contain this core.
				o.put(key, new BigDBValue.Object(no));
				
				return no.core.deepAction(steps, step + 1, action, argument);
				
			} else {
				return null;
			}
		}
	}
	
	void set(K key, BigDBValue value) throws TorsaNexError {
		switch (value.type) {
			case Obj:
				DatabaseObject o = value.getObject();
				if (o == null) {
					throw new TorsaNexError(ErrorCode.GeneralError, "You cannot set null values on database objects. Use the Remove() method to remove entries.");
				}
				
				// Rejects the core itself, a core already attached elsewhere, and a core that
				// holds this one somewhere below it.
				if (o.core == this || o.core.inObjectGraph || o.core.deepExists(this)) {
					throw new TorsaNexError(ErrorCode.CircularReference, "Cannot create circular references inside database objects");
				}
				
				o.core.inObjectGraph = true;
				break;
			case Array:
				DatabaseArray a = value.getArray();
				if (a == null) {
					throw new TorsaNexError(ErrorCode.GeneralError, "You cannot set null values on database arrays. Use the Remove() method to remove entries.");
				}
				
				if (a.core == this || a.core.inObjectGraph || a.core.deepExists(this)) {
					throw new TorsaNexError(ErrorCode.CircularReference, "Cannot create circular references inside database objects");
				}
				
				a.core.inObjectGraph = true;
				break;
			case String:
				if (value.getString() == null) {
					throw new TorsaNexError(ErrorCode.GeneralError, "You cannot set null values on stringss. Use the Remove() method to remove entries.");
				}
				break;
			case ByteArray:
				if (value.getBytes() == null) {
					throw new TorsaNexError(ErrorCode.GeneralError, "You cannot set null values on bytearrays. Use the Remove() method to remove entries.");
				}
				break;
		}
		
		// Replaces any earlier value under the same key. An old child leaves the graph, as on Remove.
		leaveGraph(getValues().put(key, value));
	}
	
	/**
	 * Clears the graph flag of an object or array taken out of this core, so it can be set
	 * somewhere else.
	 */
	private static void leaveGraph(BigDBValue value) throws TorsaNexError {
		// Only objects and arrays carry the flag; a null or primitive old value is ignored.
		if (value != null && value.type == BigDBValueType.Obj) {
			value.getObject().core.inObjectGraph = false;
		} else if (value != null && value.type == BigDBValueType.Array) {
			value.getArray().core.inObjectGraph = false;
		}
	}
	
	/**
	 * Returns true if obj is the core of any object or array below this core, at any depth.
	 */
	boolean deepExists(Object obj) throws TorsaNexError {
		// Compares cores by identity and recurses depth-first into nested objects and arrays.
		Map<K, BigDBValue> values = getValues();
		
		if (values.size() > 0)
		{
			for (BigDBValue value : values.values()) {
				if (value.type == BigDBValueType.Obj) {
					DatabaseObject o = value.getObject();
					if (o != null && (o.core == obj || o.core.deepExists(obj))) {
						return true;
					}
				}
				else if (value.type == BigDBValueType.Array) {
					DatabaseArray a = value.getArray();
					if (a != null && (a.core == obj || a.core.deepExists(obj))) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		toString("", sb);
		return sb.toString();
	}
	
	/**
	 * prefix is the indentation of the enclosing level; each nesting adds one tab.
	 */
	void toString(String prefix, StringBuilder builder) {
		// Object cores use string keys, array cores use integer indexes
		if (makeKey("1") instanceof String) {
			boolean wrote = false;
			builder.append("{\n");
			for (Map.Entry<K, BigDBValue> kvp : getValues().entrySet()) {
				if (wrote) {
					builder.append(", \n");
				}
				builder.append(prefix);
				builder.append("\t");
				builder.append(kvp.getKey());
				builder.append(": ");
				kvp.getValue().toString(prefix + "\t", builder);
				wrote = true;
			}
			builder.append("\n");
			builder.append(prefix);
			builder.append("}");
		} else {
			// Sorted, so the last key is the highest index.
			ArrayList<K> keys = keys(true);
			builder.append("[\n");
			if (keys.size() > 0) {
				// Every index from 0 to the highest is written, and gaps print as <null>; keys {0,
				// 2} give lines for 0, 1 as <null>, and 2.
				int last = (Integer)keys.get(keys.size() - 1);
				for (int i = 0; i <= last; i++) {
					builder.append(prefix);
					builder.append("\t");
					builder.append(i);
					builder.append(": ");
					
					if (keys.contains(i)) {
						getValues().get(i).toString(prefix + "\t", builder);
					} else {
						builder.append("<null>");
					}
					
					if (i < last) {
						builder.append(", ");
					}
					builder.append("\n");
				}
			}
			builder.append(prefix);
			builder.append("]");
		}
	}
	
	private String join(String separator, String[] items) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; ++i) {
			if (i != 0) {
				sb.append(separator);
			}
			sb.append(items[i]);
		}
		return sb.toString();
	}
	
	/**
	 * Integer-keyed core behind a database array; indexes need not be contiguous.
	 */
	static class ArrayDatabaseCore extends DatabaseCore<Integer>
	{
		private ArrayList<TorsaNexChannelGenerated.ArrayProperty> properties;
		
		/**
		 * Loaded arrays start inside a graph, and their map is built later by getValues.
		 */
		protected ArrayDatabaseCore(ArrayList<TorsaNexChannelGenerated.ArrayProperty> properties) {
			super();
			this.properties = properties;
			this.inObjectGraph = true;
			this.values = null;
		}
		
		/**
		 * A new array starts empty with the graph flag cleared.
		 */
		protected ArrayDatabaseCore()
		{
			super();
			this.values = new LinkedHashMap<Integer, BigDBValue>();
		}
		
		@Override
		protected Map<Integer, BigDBValue> getValues() {
			if (values == null) {
				if (properties == null) {
					values = new LinkedHashMap<Integer, BigDBValue>();
				} else {
					values = new LinkedHashMap<Integer, BigDBValue>(properties.size());
					for (TorsaNexChannelGenerated.ArrayProperty property : properties) {
						values.put(property.Index, BigDBValue.get(property.Value));
					}
				}
			}
			
			return values;
		}
	
		/**
		 * A non-numeric segment such as "x" becomes key -1 instead of throwing.
		 */
		@Override
		protected Integer makeKey(String key) {
			try {
				return Integer.valueOf(key);
			} catch (NumberFormatException e) {
				return -1;
			}
		}

	}
	
	/**
	 * String-keyed core behind a database object; property names are used unchanged as keys.
	 */
	static class ObjectDatabaseCore extends DatabaseCore<String>
	{
		ArrayList<TorsaNexChannelGenerated.ObjectProperty> properties;
		
		/**
		 * Loaded objects start inside a graph, and their map is built later by getValues.
		 */
		protected ObjectDatabaseCore(ArrayList<TorsaNexChannelGenerated.ObjectProperty> properties) {
			super();
			this.properties = properties;
			this.inObjectGraph = true;
			this.values = null;
		}
		
		protected ObjectDatabaseCore() {
			super();
			this.values = new LinkedHashMap<String, BigDBValue>();
		}
		
		@Override
		protected Map<String, BigDBValue> getValues() {
			if (values == null) {
				if (properties == null) {
					values = new LinkedHashMap<String, BigDBValue>();
				} else {
					values = new LinkedHashMap<String, BigDBValue>(properties.size());
					for (TorsaNexChannelGenerated.ObjectProperty property : properties) {
						// On a duplicate name, the later property overwrites the earlier one in
						// the map.
						values.put(makeKey(property.Name), BigDBValue.get(property.Value));
					}
				}
			}
			
			return values;
		}
		
		@Override
		protected String makeKey(String key) {
			return key;
		}
	}
	
	/**
	 * Selects what deepAction does on the final path segment.
	 */
	enum DeepAction
	{
		Get,
		Set,
		Remove
	}
}
