package org.brinelia.objects;

public class CharStack {
	
	private char[] stack;
	int loop;
	int size;
	int count;
	
	public CharStack(int size) {
		// A non-positive size becomes 1 so the array is never empty.
		if(size <= 0){
			size = 1;
		}
		this.size = size;
		clean();
	}

	public void put(char c){
		stack[loop] = c;
		loop++;
		count++;
		if(count > size){
			count = size;
		}
		if(loop >= size){
			loop = 0;
		}
	}

	public void clean() {
		loop = 0;
		count = 0;
		stack = new char[size];
	}

	public char[] get() {
		char[] res = new char[size];
		int l = loop;
		for(int i = size - 1; i >= 0; i--){
			l--;
			if(l < 0){
				l = size - 1;
			}
			res[i] = stack[l];
		}
		return res;
	}
}
