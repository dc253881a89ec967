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
    this.current = properties;
    this.snapshot = new BorderStyle();
    this.snapshot.copyFrom(this.current);
  }

  /**
   * 属性变更分发器
   */
  private void dispatchChange(String propertyName) {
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
    changeSupport.removePropertyChangeListener(listener);
  }

  /**
   * 重置文本属性
   */
  public void reset() {
    snapshot.copyFrom(current);
    current.reset();
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置文本对齐方式
   */
  public void setAlignment(int alignment) {
    snapshot.copyFrom(current);
    current.setAngle(alignment);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置背景色值
   */
  public void setBackgroundColor(int color) {
    snapshot.copyFrom(current);
    current.setBorderColor(color);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置文字间距
   */
  public void setSpacing(float spacing) {
    snapshot.copyFrom(current);
    current.setBorderSize(spacing);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置圆角半径
   */
  public void setCornerRadius(float radius) {
    snapshot.copyFrom(current);
    current.setLabelBorder(radius);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置阴影偏移量
   */
  public void setShadowOffsets(int[] offsets) {
    snapshot.copyFrom(current);
    current.setLabelColor(offsets);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置矩阵变换
   */
  public void setMatrix(float[] matrix) {
    snapshot.copyFrom(current);
    current.setLabelPadding(matrix);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置旋转角度
   */
  public void setRotation(float rotation) {
    snapshot.copyFrom(current);
    current.setLabelRadius(rotation);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置最大行数
   */
  public void setMaxLines(int lines) {
    snapshot.copyFrom(current);
    current.setLabelType(lines);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置阴影半径
   */
  public void setShadowRadius(float radius) {
    snapshot.copyFrom(current);
    current.setLetterSpace(radius);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置透明度
   */
  public void setOpacity(float opacity) {
    snapshot.copyFrom(current);
    current.setLineSpace(opacity);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置文本颜色
   */
  public void setTextColor(int color) {
    snapshot.copyFrom(current);
    current.setOpacity(color);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置重力方向
   */
  public void setGravity(int gravity) {
    snapshot.copyFrom(current);
    current.setShadowColor(gravity);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置字距
   */
  public void setLetterSpacing(float spacing) {
    snapshot.copyFrom(current);
    current.setShadowDx(spacing);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置轮廓宽度
   */
  public void setOutlineWidth(float width) {
    snapshot.copyFrom(current);
    current.setShadowDy(width);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置行间距
   */
  public void setLineSpacing(float spacing) {
    snapshot.copyFrom(current);
    current.setShadowRadius(spacing);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置文本边界
   */
  public void setBounds(int[] bounds) {
    snapshot.copyFrom(current);
    current.setTextColor(bounds);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 添加属性变更监听器
   */
  public void addListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  /**
   * 克隆当前实例
   */
  @Override
  public TextModel clone() throws CloneNotSupportedException {
    TextModel model = new TextModel((BorderStyle) this.current.clone());
    return model;
  }

  /**
   * 复制属性数据
   */
  public void copyFrom(TextModel source) {
    snapshot.copyFrom(current);
    current.copyFrom(source.current);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 判断对象相等性
   */
  @Override
  public boolean equals(Object obj) {
    return current.equals(((TextModel) obj).current);
  }

  /**
   * 获取背景颜色
   */
  public int getBackgroundColor() {
    return current.getBorderColor();
  }

  /**
   * 获取文字间距
   */
  public float getSpacing() {
    return current.getBorderSize();
  }

  /**
   * 获取阴影偏移量
   */
  public int[] getShadowOffsets() {
    return current.getLabelColor();
  }

  /**
   * 获取最大行数
   */
  public int getMaxLines() {
    return current.getLabelType();
  }

  /**
   * 获取阴影半径
   */
  public float getShadowRadius() {
    return current.getLetterSpace();
  }

  /**
   * 获取透明度
   */
  public float getOpacity() {
    return current.getLineSpace();
  }

  /**
   * 获取当前属性
   */
  public BorderStyle getCurrent() {
    return current;
  }

  /**
   * 获取文字颜色
   */
  public int getTextColor() {
    return current.getOpacity();
  }

  /**
   * 获取重力方向
   */
  public int getGravity() {
    return current.getShadowColor();
  }

  /**
   * 检查间距属性是否存在
   */
  public boolean hasSpacing() {
    return current.hasShadow();
  }

  /**
   * 获取字距
   */
  public float getLetterSpacing() {
    return current.getShadowDx();
  }

  /**
   * 获取轮廓宽度
   */
  public float getOutlineWidth() {
    return current.getShadowDy();
  }

  /**
   * 获取行间距
   */
  public float getLineSpacing() {
    return current.getShadowRadius();
  }

  /**
   * 获取文本边界
   */
  public int[] getBounds() {
    return current.getTextColor();
  }
}
