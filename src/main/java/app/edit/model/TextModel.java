/*
 * Wraps a BorderStyle of text settings and reports each edit to PropertyChangeListeners. Every
 * setter first copies the live current style into snapshot, then changes current, then calls
 * dispatchChange with a property name. dispatchChange picks the matching getter pair and fires the
 * old value from snapshot and the new value from current through the PropertyNotifier. Listeners
 * are registered with addListener and removeListener, and the getters read straight from current.
 * Settings must be changed through these setters for listeners to hear about them.
 */
package app.edit.model;

import app.model2.BorderStyle;
import com.jalralin.graphicproc.utils.PropertyNotifier;

import java.beans.PropertyChangeListener;

import strings.StringDecoder;

/**
 * 文本属性实体类
 */
public class TextModel implements Cloneable {
  // 属性变更支持器
  private final transient PropertyNotifier changeSupport = new PropertyNotifier(this);
  // 当前属性
  private BorderStyle current;
  // 变更前的属性副本
  private BorderStyle snapshot;

  // 构造函数
  public TextModel(BorderStyle properties) {
    // The BorderStyle passed in is kept as the same reference, not copied, so the caller's object
    // is the one that later setters mutate. snapshot starts as a separate copy so the first event
    // has a distinct old value.
    this.current = properties;
    this.snapshot = new BorderStyle();
    this.snapshot.copyFrom(this.current);
  }

  /**
   * 属性变更分发器
   */
  private void dispatchChange(String propertyName) {
    // Branches are tried in order, and the first name that matches decides which pair of getters
    // is compared. Depending on the branch, the pair goes through fireFloatChange,
    // fireIntArrayChange or firePropertyChange, and a name that matches no branch fires nothing.
    // The final branch sends the snapshot and current objects themselves; these are this model's
    // own fields and change again on the next edit.
    if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.firePropertyChange(StringDecoder.decode("", ""),
          snapshot.getAngle(), current.getAngle());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.firePropertyChange(StringDecoder.decode("", ""),
          snapshot.getBorderColor(), current.getBorderColor());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.firePropertyChange(StringDecoder.decode("", ""),
          snapshot.getShadowColor(), current.getShadowColor());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.firePropertyChange(StringDecoder.decode("", ""),
          snapshot.getOpacity(), current.getOpacity());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.firePropertyChange(StringDecoder.decode("", ""),
          snapshot.getLabelType(), current.getLabelType());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.fireFloatChange(StringDecoder.decode("", ""),
          snapshot.getBorderSize(), current.getBorderSize());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.fireFloatChange(StringDecoder.decode("", ""),
          snapshot.getLabelBorder(), current.getLabelBorder());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.fireFloatChange(StringDecoder.decode("", ""),
          snapshot.getShadowDx(), current.getShadowDx());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.fireFloatChange(StringDecoder.decode("", ""),
          snapshot.getShadowDy(), current.getShadowDy());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.fireFloatChange(StringDecoder.decode("", ""),
          snapshot.getLetterSpace(), current.getLetterSpace());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.fireFloatChange(StringDecoder.decode("", ""),
          snapshot.getShadowRadius(), current.getShadowRadius());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.fireFloatChange(StringDecoder.decode("", ""),
          snapshot.getLineSpace(), current.getLineSpace());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.fireFloatChange(StringDecoder.decode("", ""),
          snapshot.getLabelRadius(), current.getLabelRadius());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.fireIntArrayChange(StringDecoder.decode("", ""),
          snapshot.getTextColor(), current.getTextColor());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.firePropertyChange(StringDecoder.decode("", ""),
          snapshot.getLabelPadding(), current.getLabelPadding());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.fireIntArrayChange(StringDecoder.decode("", ""),
          snapshot.getLabelColor(), current.getLabelColor());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      // 整体属性变更
      changeSupport.firePropertyChange(StringDecoder.decode("", ""), snapshot, current);
    }
  }

  /**
   * 移除属性变更监听器
   */
  public void removeListener(PropertyChangeListener listener) {
    // After removal, the listener no longer hears the events fired by the setters, reset or
    // copyFrom.
    changeSupport.removePropertyChangeListener(listener);
  }

  /**
   * 重置文本属性
   */
  public void reset() {
    // The snapshot copy has to run before current.reset(); otherwise both sides of the fired event
    // would hold the reset values.
    snapshot.copyFrom(current);
    current.reset();
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置文本对齐方式
   */
  public void setAlignment(int alignment) {
    // Stores the value through BorderStyle's angle property, so it reads back as
    // getCurrent().getAngle(). Like every setter below, it snapshots, mutates and then dispatches,
    // in that order.
    snapshot.copyFrom(current);
    current.setAngle(alignment);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置描边颜色
   */
  public void setBorderColor(int borderColor) {
    snapshot.copyFrom(current);
    current.setBorderColor(borderColor);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置描边大小
   */
  public void setBorderSize(float borderSize) {
    // Float settings such as this one reach listeners through the fireFloatChange branch of
    // dispatchChange.
    snapshot.copyFrom(current);
    current.setBorderSize(borderSize);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置背景描边大小
   */
  public void setLabelBorder(float labelBorder) {
    snapshot.copyFrom(current);
    current.setLabelBorder(labelBorder);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置背景颜色
   */
  public void setLabelColor(int[] labelColor) {
    snapshot.copyFrom(current);
    current.setLabelColor(labelColor);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置背景 Padding
   */
  public void setLabelPadding(float[] labelPadding) {
    snapshot.copyFrom(current);
    current.setLabelPadding(labelPadding);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置背景圆角大小
   */
  public void setLabelRadius(float labelRadius) {
    snapshot.copyFrom(current);
    current.setLabelRadius(labelRadius);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置背景类型
   */
  public void setLabelType(int labelType) {
    snapshot.copyFrom(current);
    current.setLabelType(labelType);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置字符间隔
   */
  public void setLetterSpace(float letterSpace) {
    snapshot.copyFrom(current);
    current.setLetterSpace(letterSpace);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置行间距
   */
  public void setLineSpace(float lineSpace) {
    snapshot.copyFrom(current);
    current.setLineSpace(lineSpace);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置透明度
   */
  public void setOpacity(int opacity) {
    snapshot.copyFrom(current);
    current.setOpacity(opacity);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置阴影颜色
   */
  public void setShadowColor(int shadowColor) {
    snapshot.copyFrom(current);
    current.setShadowColor(shadowColor);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置阴影横向偏移
   */
  public void setShadowDx(float shadowDx) {
    snapshot.copyFrom(current);
    current.setShadowDx(shadowDx);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置阴影纵向偏移
   */
  public void setShadowDy(float shadowDy) {
    snapshot.copyFrom(current);
    current.setShadowDy(shadowDy);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置阴影大小
   */
  public void setShadowRadius(float shadowRadius) {
    snapshot.copyFrom(current);
    current.setShadowRadius(shadowRadius);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置文字颜色
   */
  public void setTextColor(int[] textColor) {
    snapshot.copyFrom(current);
    current.setTextColor(textColor);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 添加属性变更监听器
   */
  public void addListener(PropertyChangeListener listener) {
    // Listeners are held by this model's own PropertyNotifier, which the field initializer creates
    // per instance, so every new or cloned model starts with none.
    changeSupport.addPropertyChangeListener(listener);
  }

  /**
   * 克隆当前实例
   */
  @Override
  public TextModel clone() throws CloneNotSupportedException {
    // Builds a fresh model around a clone of current, so the copy gets its own snapshot and an
    // empty listener set. Listeners of this model do not hear edits made on the clone.
    return new TextModel((BorderStyle) this.current.clone());
  }

  /**
   * 复制属性数据
   */
  public void copyFrom(TextModel source) {
    // Only source's current values are copied; source's snapshot and listeners are untouched. This
    // model's previous values are saved into snapshot first so that the event reports the change.
    snapshot.copyFrom(current);
    current.copyFrom(source.current);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 判断对象相等性
   */
  @Override
  public boolean equals(Object obj) {
    // Two models compare by their current BorderStyle alone; snapshots and registered listeners
    // play no part.
    return current.equals(((TextModel) obj).current);
  }

  /**
   * 获取描边颜色
   */
  public int getBorderColor() {
    return current.getBorderColor();
  }

  /**
   * 获取描边大小
   */
  public float getBorderSize() {
    return current.getBorderSize();
  }

  /**
   * 获取背景颜色
   */
  public int[] getLabelColor() {
    return current.getLabelColor();
  }

  /**
   * 获取背景类型
   */
  public int getLabelType() {
    return current.getLabelType();
  }

  /**
   * 获取字符间隔
   */
  public float getLetterSpace() {
    return current.getLetterSpace();
  }

  /**
   * 获取行间距
   */
  public float getLineSpace() {
    return current.getLineSpace();
  }

  /**
   * 获取当前属性
   */
  public BorderStyle getCurrent() {
    // Returns the live object, not a copy. Editing it directly skips snapshot and dispatchChange,
    // so no listener is told.
    return current;
  }

  /**
   * 获取透明度
   */
  public int getOpacity() {
    return current.getOpacity();
  }

  /**
   * 获取阴影颜色
   */
  public int getShadowColor() {
    return current.getShadowColor();
  }

  /**
   * 检查是否有阴影
   */
  public boolean hasShadow() {
    // Delegates to BorderStyle.hasShadow, which holds the rule for what counts as a shadow.
    return current.hasShadow();
  }

  /**
   * 获取阴影横向偏移
   */
  public float getShadowDx() {
    return current.getShadowDx();
  }

  /**
   * 获取阴影纵向偏移
   */
  public float getShadowDy() {
    return current.getShadowDy();
  }

  /**
   * 获取阴影大小
   */
  public float getShadowRadius() {
    return current.getShadowRadius();
  }

  /**
   * 获取文字颜色
   */
  public int[] getTextColor() {
    return current.getTextColor();
  }
}
