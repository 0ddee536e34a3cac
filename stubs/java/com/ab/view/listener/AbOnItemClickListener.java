// Stand-in for AndBase's com.ab.view.listener.AbOnItemClickListener (AndBase is served by no public registry).
package com.ab.view.listener;

public interface AbOnItemClickListener {
	void onClick(int position);
}
