package ua.net.tordavik.indus.Framework;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Applies one typeface and text size to every TextView and Button under a view tree.
 */
public class RecyclerViewFont {
	
	private Typeface typeface;
	private int size;

	public RecyclerViewFont (Typeface typeface, int size) {
		
		this.typeface = typeface;
		this.size = size;
	}
	/**
	 * Получаем ViewGroup и проверяем, есть ли у детей дочерние элементы
	 * Если дочерние эдементы найдены - снова вызываем этод же метод и 
	 * так продолжаем, пока не дойдем до самых маленьких детей
	 * После этого проверяем, если дочерний элемент являться TextView или 
	 * Button - применяем необходимые шрифт и размер
	 * @param view
	 */
	 public void Apply(View view) 
	    {
	 		// The argument must be a ViewGroup; a plain View throws ClassCastException.
	 		ViewGroup vg = (ViewGroup) view;
	 		for(int i = 0; i < vg.getChildCount(); i++) 
	 		{
	 			View child = vg.getChildAt(i);
	 			
	 			// Nested groups are walked recursively, so depth of recursion equals the layout
	 			// nesting depth.
	 			if(child instanceof ViewGroup)
	 				Apply(child);
	 			else 
	 			{
		 			if(child instanceof TextView)
		 			{
		 				TextView tvChild = (TextView)child;
		 				tvChild.setTextSize(this.size);
		 				tvChild.setTypeface(this.typeface);
		 			}
		 			// Button extends TextView, so buttons also pass the check above and get the
		 			// same settings twice.
		 			if(child instanceof Button) 
		 			{	
		 				Button tvChild = (Button) child; 
		 				tvChild.setTextSize(this.size);
		 				tvChild.setTypeface(this.typeface);
		 			}
	 			}
	 		}
	    }

}
