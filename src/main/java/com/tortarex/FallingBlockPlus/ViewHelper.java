/*
 * Scales a fixed 480x800 design layout to the device display and builds cocos2d sprites sized to
 * match. The static initializer reads named sections of rectangles from a raw text resource. It
 * then computes one uniform ratio plus an origin shift and rescales the "[480x800]" section in
 * place into screen coordinates. The other sections stay in source pixels and are used to cut
 * sub-images out of atlas textures named after the section. The loadSprite overloads either scale
 * by that ratio and store the scaled content size, or stretch to the whole display.
 */
package com.tortarex.FallingBlockPlus;

import java.io.DataInputStream;
import java.util.Hashtable;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class ViewHelper {
  /**
   * Atlas rectangles keyed by section name, then by sprite name; these are texture coordinates and
   * are never scaled.
   */
  public static Hashtable<String, Hashtable<String, CGRect>> sections =
      new Hashtable<String, Hashtable<String, CGRect>>();
  /**
   * For a 480x960 display, xR=1 and yR=1.2, so viewRatio=1, shiftOrgY=960-800=160 (the whole gap,
   * not half) and shiftOrgX=0. For 720x800, viewRatio=1 and shiftOrgX=(720-480)/2=120.
   */
  public static float viewRatio, shiftOrgX, shiftOrgY;

  /**
   * Screen rectangles already multiplied by viewRatio and offset by the shift, ready for direct
   * positioning.
   */
  public static Hashtable<String, CGRect> layout;

  static {
    // A missing section header yields a null table here, and a later lookup through
    // sections.get(layout).get(sub) would then throw.
    sections.put("menu", readLayout("[menu]"));
    sections.put("game", readLayout("[game]"));
    sections.put("game2", readLayout("[game2]"));
    sections.put("tutorial", readLayout("[tutorial]"));

    // The director must already report its display size when this class is first touched, since
    // the ratio is computed only once.
    CGSize ds = CCDirector.sharedDirector().displaySize();
    float xR = ds.width / 480f;
    float yR = ds.height / 800f;
    viewRatio = Math.min(xR, yR);
    shiftOrgX = shiftOrgY = 0f;
    if (xR < yR) {
      shiftOrgY = ds.height - viewRatio * 800f;
    } else {
      shiftOrgX = (ds.width - viewRatio * 480f) / 2f;
    }

    layout = readLayout("[480x800]");
    // Editing the rectangles in place is safe because readLayout builds a new table and new
    // rectangles on each call, so the atlas sections are unaffected.
    for (CGRect cr : layout.values()) {
      cr.origin.x = cr.origin.x * viewRatio + shiftOrgX;
      cr.origin.y = cr.origin.y * viewRatio + shiftOrgY;
      cr.size.width *= viewRatio;
      cr.size.height *= viewRatio;
    }
  }

  public static CCSprite loadSprite(String s, boolean upLeft, boolean fitScreen) {
    if (!fitScreen) {
      return loadSprite(s, upLeft);
    } else {
      CCSprite sprite = CCSprite.sprite(CCTextureCache.sharedTextureCache().addImage(s));
      CGSize ds = CCDirector.sharedDirector().displaySize();
      // Width and height are scaled separately, so an image whose aspect differs from the display
      // is stretched to fill it.
      sprite.setScaleX(ds.width / sprite.getContentSize().width);
      sprite.setScaleY(ds.height / sprite.getContentSize().height);
      if (upLeft) {
        sprite.setAnchorPoint(CGPoint.ccp(0f, 0f));
      }
      sprite.setRelativeAnchorPoint(false);
      // The content size is set to the display size so callers reading it get on-screen dimensions
      // instead of texture dimensions.
      sprite.setContentSize(ds);
      return sprite;
    }
  }

  /**
   * 通常精灵加载的标准实现
   * @param s 素材名称
   * @param upLeft 原点是否为左下角
   */
  public static CCSprite loadSprite(String s, boolean upLeft) {
    CCSprite sprite = CCSprite.sprite(CCTextureCache.sharedTextureCache().addImage(s));
    // The content size is also multiplied below, so code that positions by getContentSize works in
    // screen pixels that match the drawn scale.
    sprite.setScale(viewRatio);
    sprite.setRelativeAnchorPoint(false);
    if (upLeft) {
      sprite.setAnchorPoint(CGPoint.ccp(0f, 0f));
    }
    CGSize size = sprite.getContentSize();
    size.width *= viewRatio;
    size.height *= viewRatio;
    sprite.setContentSize(size);
    return sprite;
  }

  /**
   * 通常精灵加载的标准实现
   * @param s 素材名称
   */
  public static CCSprite loadSprite(String s) {
    CCSprite sprite = CCSprite.sprite(CCTextureCache.sharedTextureCache().addImage(s));
    sprite.setRelativeAnchorPoint(false);
    sprite.setAnchorPoint(CGPoint.ccp(0f, 0f));
    sprite.setScale(viewRatio);
    CGSize size = sprite.getContentSize();
    size.width *= viewRatio;
    size.height *= viewRatio;
    sprite.setContentSize(size);
    return sprite;
  }
  
  /**
   * 用来加载图集内指定名称的精灵
   * @param layout 图集名称
   * @param sub 需要加载的精灵名称
   * @param upLeft 原点是否为左下角
   * @param fitScreen 是否铺满屏幕
   */
  public static CCSprite loadSprite(String layout, String sub, boolean upLeft, boolean fitScreen) {
    if (!fitScreen) {
      return loadSprite(layout, sub, upLeft);
    } else {
      CCSprite sprite =
          CCSprite.sprite(layout + ".png", sections.get(layout).get(sub));
      CGSize ds = CCDirector.sharedDirector().displaySize();
      sprite.setScaleX(ds.width / sprite.getContentSize().width);
      sprite.setScaleY(ds.height / sprite.getContentSize().height);
      if (upLeft) {
        sprite.setAnchorPoint(CGPoint.ccp(0f, 0f));
      }
      sprite.setRelativeAnchorPoint(false);
      sprite.setContentSize(ds);
      return sprite;
    }
  }
  
  /**
   * 用来加载图集内指定名称的精灵
   * @param layout 图集名称
   * @param sub 需要加载的精灵名称
   * @param upLeft 原点是否为左下角
   */
  public static CCSprite loadSprite(String layout, String sub, boolean upLeft) {
    CCSprite sprite =
        CCSprite.sprite(layout + ".png", sections.get(layout).get(sub));
    sprite.setScale(viewRatio);
    sprite.setRelativeAnchorPoint(false);
    if (upLeft) {
      sprite.setAnchorPoint(CGPoint.ccp(0f, 0f));
    }
    CGSize size = sprite.getContentSize();
    size.width *= viewRatio;
    size.height *= viewRatio;
    sprite.setContentSize(size);
    return sprite;
  }
  
  /**
   * 用来加载图集内指定名称的精灵
   * @param layout 图集名称
   * @param sub 需要加载的精灵名称
   */
  public static CCSprite loadSprite(String layout, String sub) {
    CCSprite sprite =
      CCSprite.sprite(layout + ".png", sections.get(layout).get(sub));
    sprite.setRelativeAnchorPoint(false);
    sprite.setAnchorPoint(CGPoint.ccp(0f, 0f));
    sprite.setScale(viewRatio);
    CGSize size = sprite.getContentSize();
    size.width *= viewRatio;
    size.height *= viewRatio;
    sprite.setContentSize(size);
    return sprite;
  }
  
  /**
   * 用来加载图集内指定名称的精灵（加载后原点在中心，方便真实旋转，而不可调整位置）
   * @param layout 图集名称
   * @param sub 需要加载的精灵名称
   */
  public static CCSprite loadSpriteForRotate(String layout, String sub) {
    // The content size is left unscaled and the anchor is left at the default centre, so the
    // sprite turns about its middle.
    CCSprite sprite = CCSprite.sprite(layout + ".png", sections.get(layout).get(sub));
    sprite.setScale(viewRatio);
    sprite.setRelativeAnchorPoint(true);
    return sprite;
  }
  
  /**
   * 对生成视图内的精灵进行缩放
   */
  public static void scaleSprite(CCNode sprite) {
    sprite.setRelativeAnchorPoint(false);
    sprite.setAnchorPoint(CGPoint.ccp(0f, 0f));
    sprite.setScale(viewRatio);
    CGSize size = sprite.getContentSize();
    size.width *= viewRatio;
    size.height *= viewRatio;
    sprite.setContentSize(size);
  }

  public static CCLabelAtlas getLabelAtlas() {
    // Glyphs are 18x36 cells in the image, mapped from the space character upward.
    return CCLabelAtlas.label("0", "cs_score_font.png", 18, 36, ' ');
  }

  public static CCLabelAtlas getStarAtlas() {
    return CCLabelAtlas.label("0", "sg_score_star.png", 22, 20, 'A');
  }

  /**
   * The value is clamped to 10; each full 2 points gives 'A', an odd remainder adds one 'B', and
   * 'C' pads to five characters. For example, 7 gives "AAABC", and any negative value gives
   * "DDDDD".
   */
  public static String encodeScoreToStar(int value) {
    if (value >= 0) {
      if (value > 10) {
        value = 10;
      }
      StringBuffer sb = new StringBuffer(5);
      for (int i = value / 2; i > 0; i--) {
        sb.append('A');
      }
      if (value % 2 == 1) {
        sb.append('B');
      }
      for (int i = sb.length(); i < 5; i++) {
        sb.append('C');
      }
      return sb.toString();
    }
    return "DDDDD";
  }

  public static boolean isMdpi() {
    return CCDirector.sharedDirector().displaySize().height < 0f;
  }

  /**
   * 读入原始布局信息
   */
  private static Hashtable<String, CGRect> readLayout(String indication) {
    // The file is scanned for a line equal to the trimmed header. Following lines of the form
    // name=x,y,w,h are then read until end of file or a line with fewer than five fields. If the
    // header appears twice, the later block replaces the earlier one. Null is returned when the
    // header is absent or on any read or parse error, which is only printed.
    try {
      DataInputStream dis =
          new DataInputStream(CCDirector.sharedDirector().getActivity().getResources()
              .openRawResource(R.raw.layout));

      String line = "";
      Hashtable<String, CGRect> table = null;
      while (true) {
        line = dis.readLine();
        if (line == null) {
          break;
        }
        if (indication.equals(line.trim())) {
          table = new Hashtable<String, CGRect>();
          while (true) {
            line = dis.readLine();
            if (line == null) {
              break;
            }
            // "name=1,2,3,4" splits into five parts; a blank line yields one part and so ends the
            // section.
            String[] temp = line.split("[=,]");
            if (temp.length < 5) {
              break;
            }
            table.put(temp[0],
                CGRect.make(Float.parseFloat(temp[1]), Float.parseFloat(temp[2]),
                    Float.parseFloat(temp[3]), Float.parseFloat(temp[4])));
          }
        }
      }
      dis.close();
      return table;
    } catch (Exception ex) {
      System.out.println(ex.toString());
    }
    return null;
  }
}
