package app.edit.model;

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
  private TextProperties current;
  // 变更前的属性副本
  private TextProperties snapshot;

  // 构造函数
  public TextModel(TextProperties properties) {
    this.current = properties;
    this.snapshot = new TextProperties();
    this.snapshot.copyFrom(this.current);
  }

  /**
   * 属性变更分发器
   */
  private void dispatchChange(String propertyName) {
    if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.firePropertyChange(StringDecoder.decode("", ""),
          snapshot.getAlignment(), current.getAlignment());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.firePropertyChange(StringDecoder.decode("", ""),
          snapshot.getBackgroundColor(), current.getBackgroundColor());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.firePropertyChange(StringDecoder.decode("", ""),
          snapshot.getGravity(), current.getGravity());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.firePropertyChange(StringDecoder.decode("", ""),
          snapshot.getTextColor(), current.getTextColor());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.firePropertyChange(StringDecoder.decode("", ""),
          snapshot.getMaxLines(), current.getMaxLines());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.fireFloatChange(StringDecoder.decode("", ""),
          snapshot.getSpacing(), current.getSpacing());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.fireFloatChange(StringDecoder.decode("", ""),
          snapshot.getCornerRadius(), current.getCornerRadius());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.fireFloatChange(StringDecoder.decode("", ""),
          snapshot.getLetterSpacing(), current.getLetterSpacing());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.fireFloatChange(StringDecoder.decode("", ""),
          snapshot.getOutlineWidth(), current.getOutlineWidth());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.fireFloatChange(StringDecoder.decode("", ""),
          snapshot.getShadowRadius(), current.getShadowRadius());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.fireFloatChange(StringDecoder.decode("", ""),
          snapshot.getLineSpacing(), current.getLineSpacing());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.fireFloatChange(StringDecoder.decode("", ""),
          snapshot.getOpacity(), current.getOpacity());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.fireFloatChange(StringDecoder.decode("", ""),
          snapshot.getRotation(), current.getRotation());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.fireIntArrayChange(StringDecoder.decode("", ""),
          snapshot.getBounds(), current.getBounds());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.firePropertyChange(StringDecoder.decode("", ""),
          snapshot.getMatrix(), current.getMatrix());
    } else if (propertyName.equals(StringDecoder.decode("", ""))) {
      changeSupport.fireIntArrayChange(StringDecoder.decode("", ""),
          snapshot.getShadowOffsets(), current.getShadowOffsets());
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
    current.setAlignment(alignment);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置背景色值
   */
  public void setBackgroundColor(int color) {
    snapshot.copyFrom(current);
    current.setBackgroundColor(color);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置文字间距
   */
  public void setSpacing(float spacing) {
    snapshot.copyFrom(current);
    current.setSpacing(spacing);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置圆角半径
   */
  public void setCornerRadius(float radius) {
    snapshot.copyFrom(current);
    current.setCornerRadius(radius);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置阴影偏移量
   */
  public void setShadowOffsets(int[] offsets) {
    snapshot.copyFrom(current);
    current.setShadowOffsets(offsets);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置矩阵变换
   */
  public void setMatrix(float[] matrix) {
    snapshot.copyFrom(current);
    current.setMatrix(matrix);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置旋转角度
   */
  public void setRotation(float rotation) {
    snapshot.copyFrom(current);
    current.setRotation(rotation);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置最大行数
   */
  public void setMaxLines(int lines) {
    snapshot.copyFrom(current);
    current.setMaxLines(lines);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置阴影半径
   */
  public void setShadowRadius(float radius) {
    snapshot.copyFrom(current);
    current.setShadowRadius(radius);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置透明度
   */
  public void setOpacity(float opacity) {
    snapshot.copyFrom(current);
    current.setOpacity(opacity);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置文本颜色
   */
  public void setTextColor(int color) {
    snapshot.copyFrom(current);
    current.setTextColor(color);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置重力方向
   */
  public void setGravity(int gravity) {
    snapshot.copyFrom(current);
    current.setGravity(gravity);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置字距
   */
  public void setLetterSpacing(float spacing) {
    snapshot.copyFrom(current);
    current.setLetterSpacing(spacing);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置轮廓宽度
   */
  public void setOutlineWidth(float width) {
    snapshot.copyFrom(current);
    current.setOutlineWidth(width);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置行间距
   */
  public void setLineSpacing(float spacing) {
    snapshot.copyFrom(current);
    current.setLineSpacing(spacing);
    dispatchChange(StringDecoder.decode("", ""));
  }

  /**
   * 设置文本边界
   */
  public void setBounds(int[] bounds) {
    snapshot.copyFrom(current);
    current.setBounds(bounds);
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
    TextModel model = new TextModel((TextProperties) this.current.clone());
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
    return current.getBackgroundColor();
  }

  /**
   * 获取文字间距
   */
  public float getSpacing() {
    return current.getSpacing();
  }

  /**
   * 获取阴影偏移量
   */
  public int[] getShadowOffsets() {
    return current.getShadowOffsets();
  }

  /**
   * 获取最大行数
   */
  public int getMaxLines() {
    return current.getMaxLines();
  }

  /**
   * 获取阴影半径
   */
  public float getShadowRadius() {
    return current.getShadowRadius();
  }

  /**
   * 获取透明度
   */
  public float getOpacity() {
    return current.getOpacity();
  }

  /**
   * 获取当前属性
   */
  public TextProperties getCurrent() {
    return current;
  }

  /**
   * 获取文字颜色
   */
  public int getTextColor() {
    return current.getTextColor();
  }

  /**
   * 获取重力方向
   */
  public int getGravity() {
    return current.getGravity();
  }

  /**
   * 检查间距属性是否存在
   */
  public boolean hasSpacing() {
    return current.hasSpacing();
  }

  /**
   * 获取字距
   */
  public float getLetterSpacing() {
    return current.getLetterSpacing();
  }

  /**
   * 获取轮廓宽度
   */
  public float getOutlineWidth() {
    return current.getOutlineWidth();
  }

  /**
   * 获取行间距
   */
  public float getLineSpacing() {
    return current.getLineSpacing();
  }

  /**
   * 获取文本边界
   */
  public int[] getBounds() {
    return current.getBounds();
  }
}
