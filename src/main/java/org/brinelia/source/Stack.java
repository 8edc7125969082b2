/*
 * A fixed-capacity ring buffer used as a stack: put writes at loop and advances it, wrapping to 0,
 * so once full the oldest entry is overwritten. count holds how many entries are kept, capped at
 * size. pull and get read the slot just before loop, and getObjects lists non-null entries newest
 * first.
 */
package org.brinelia.source;

import java.util.ArrayList;
import java.util.List;

public class Stack<E>{
	int size;
	public Stack(int size){
		// A size of zero or less becomes 1.
		this.size = (size<=0)?1:size;
		clean();
	}
	int loop;
	int count;
	private E[] stack;
	public void put(E o){
		stack[loop] = o;
		loop++;
		count++;
		if( count > size ){
			count = size;
		}
		if( loop>=size ){
			loop = 0;
		}
	}

	public Object pull(){
		loop--;
		count--;
		if( count<0){
			count = 0;
		}
		if( loop<0 ){
			loop = size-1;
		}
		E returnObject = stack[loop];
		stack[loop] = null;
		return returnObject;
	}
	
	public Object get(){
		int current = loop-1;
		if( current < 0 ){
			current = size-1;
		}
		return stack[current];
	}

	public void clean(){
		loop = 0;
		count = 0;
		stack = (E[]) new Object[size];
	}
	
	public List<E> getObjects(){
		List<E> result = new ArrayList<E>(size);
		int current = loop;
		for( int i=0; i<size; i++ ){
			current--;
			if( current<0 ){
				current = size-1;
			}
			if( stack[current] != null ){
				result.add(stack[current]);
			}
		}
		return result;
	}
	
	public boolean hasElements(){
		return count>0;
	}
}
