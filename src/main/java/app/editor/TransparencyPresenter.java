/*
 * Presenter for text opacity: the value is 0–255 in textModel and shown as 0–100 percent, with
 * integer conversions both ways. Applying a value sets both the model and the item.
 */
package app.editor;

import android.content.Intent;
import android.os.Bundle;

import app.editor.view.TransparencyView;
import app.util.AppLog;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import strings.StringDecoder;

import java.beans.PropertyChangeEvent;

public class TransparencyPresenter extends BaseGraphicPresenter<TransparencyView> {

	private final String logTag = StringDecoder.decode("", "");

	public TransparencyPresenter(TransparencyView view) {
		super(view);
	}

	private void restoreOpacity() {
		if (textModel == null) {
			AppLog.error(logTag, StringDecoder.decode("", ""));
		} else {
			float percent = toPercent(textModel.getOpacity());
			view.setOpacityProgress((int) percent);
			view.setOpacityValue((int) percent);
		}
	}

	@Override
	public String getLogTag() {
		return logTag;
	}

	@Override
	public void onCreate(Intent intent, Bundle savedInstanceState, Bundle savedInstanceState2) {
		super.onCreate(intent, savedInstanceState, savedInstanceState2);
	}

	@Override
	void onItemSelected(GraphicItem item) {
		super.onItemSelected(item);
		restoreOpacity();
	}

	public int getOpacity() {
		return textModel.getOpacity();
	}

	/**
	 * Integer division truncates: 128 gives 12800 / 255 = 50.
	 */
	public int toPercent(int opacity) {
		return opacity * 100 / 255;
	}

	/**
	 * 50 gives 12750 / 100 = 127, so a round trip from 128 loses one step.
	 */
	public int toRawOpacity(int value) {
		return value * 255 / 100;
	}

	public void applyOpacity(int opacity) {
		textModel.setOpacity(opacity);
		textItem.setOpacity(opacity);
		view.refreshView();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		view.onPropertyChanged(event);
	}
}
