import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * 核心游戏画布类。
 */
public class GameCanvas extends Canvas implements Runnable {

  public byte[] byteTable;

  public final byte primaryByte;

  public final byte secondaryByte;

  public int mode;

  private Image backBuffer;

  private String caption;

  private Image backdropImage;

  public static GameData gameData;

  /** 玩家角色实例。 */
  public static Actor player;

  /** 各任务的进度记录，state 为其当前进度。 */
  public static Skill[] skills = new Skill[26];

  /** 任务文本所用字体。 */
  public final Font font;

  /** 屏幕宽度。 */
  public static int screenWidth;

  /** 当前剧情任务编号（1~40），决定任务说明文本。 */
  public int gold;

  /** 任务进度的目标数量；任务完成时清零。 */
  public int posY;

  /** 任务当前进度数量。 */
  public byte frameCounter;

  /** HP/MP 恢复倍率。 */
  public byte chapter3;

  /** 任务说明文本行。 */
  public String[] textLines;

  /** 任务提示文本行。 */
  public String[] confirmLines;

  private void buildQuestText() {
      // Wrap width leaves 30 pixels of the screen width unused for the quest text.
      int w = screenWidth - 30;
      // A gold value outside 1..40 falls to the default branch. That leaves textLines and
      // confirmLines holding whatever the previous call set.
      switch (gold) {
          case 1:
              textLines = wrapText("\u4fdd\u548c\u5802\u5f00\u5f20\uff0c\u751f\u610f\u5174\u9686\uff0c\u800c\u8bb8\u4ed9\u548c\u767d\u7d20\u8d1e\u5fd9\u4e0d\u8fc7\u6765\uff0c\u9700\u8981\u5c0f\u9752\u53bb\u5927\u751f\u5802\u53d6\u56de\u9884\u5b9a\u7684\u836f\u6750\u3002", w, font, '\n');
              // confirmLines is only replaced when skills[0].state is 2 or 3. For any other state,
              // the previous hint text stays.
              if (skills[0].state == 2) {
                  confirmLines = wrapText("\u5230\u5927\u751f\u5802\u53d6\u56de\u767d\u7d20\u8d1e\u5b9a\u7684\u836f\u6750\u3002\u5927\u751f\u5802\u5728\u82cf\u5dde\u4e2d\u8857\u7684\u5357\u8fb9\u3002", w, font, '\n');
              } else if (skills[0].state == 3) {
                  confirmLines = wrapText("\u836f\u6750\u5df2\u7ecf\u53d6\u5230\u3002\u56de\u4fdd\u548c\u5802\u628a\u836f\u6750\u4ea4\u7ed9\u767d\u7d20\u8d1e\u3002", w, font, '\n');
              }
              break;
          case 2:
              textLines = wrapText("\u8bb8\u4ed9\u4e00\u5927\u65e9\u5c31\u53bb\u5e97\u94fa\u4e86\uff0c\u770b\u6765\u751f\u610f\u771f\u7684\u4e0d\u9519\u3002\u53bb\u4fdd\u548c\u5802\u770b\u770b\u6709\u6ca1\u6709\u9700\u8981\u5e2e\u5fd9\u7684\u3002", w, font, '\n');
              confirmLines = wrapText("\u5230\u4fdd\u548c\u5802\u53bb\u770b\u770b\u6709\u6ca1\u6709\u9700\u8981\u5e2e\u5fd9\u7684", w, font, '\n');
              break;
          case 3:
              // Progress comes from skills[6] here, whereas the other counted quests read
              // skills[11]. The cast to byte means any state above 127 shows as a negative count.
              frameCounter = (byte) skills[6].state;
              textLines = wrapText("\u767d\u7d20\u8d1e\u60f3\u51fa\u5999\u8ba1\u3002\u5148\u7528\u761f\u75ab\u7b26\u6c34\u6563\u5e03\u57ce\u5185\u5e02\u4e95\uff0c\u996e\u4e95\u4e2d\u6c34\u5c11\u91cf\u53ef\u81f4\u8179\u6cfb\u3002\u8fd9\u6837\u4e00\u6765......\u5148\u628a\u761f\u75ab\u7b26\u6c34\u6563\u5e03\u5230\u82cf\u5dde\u4e09\u6761\u8857\u7684\u6c34\u4e95\u3002", w, font, '\n');
              // The count is appended after a '\n', the same character passed to wrapText as the
              // break, so "current/target" appears on a line of its own.
              confirmLines = wrapText("\u5206\u522b\u5230\u82cf\u5dde\u897f\u8857\uff0c\u82cf\u5dde\u4e2d\u8857\uff0c\u82cf\u5dde\u4e1c\u8857\u7684\u6c34\u4e95\u91cc\u9762\u65bd\u653e\u7b26\u6c34\u3002" + "\n" + "\u5df2\u65bd\u653e\u6c34\u4e95 " + frameCounter + "/" + posY, w, font, '\n');
              break;
          case 4:
              textLines = wrapText("\u7ecf\u8fc7\u65bd\u653e\u7b26\u6c34\u4f1a\u6709\u4ec0\u4e48\u4e8b\u60c5\u53d1\u751f\u5462\uff1f\u5230\u4fdd\u548c\u5802\u53bb\u770b\u770b\u4f1a\u53d1\u751f\u4ec0\u4e48\u3002", w, font, '\n');
              confirmLines = wrapText("\u5230\u4fdd\u548c\u5802\u53bb\u770b\u770b\u4f1a\u53d1\u751f\u4ec0\u4e48", w, font, '\n');
              break;
          case 5:
              textLines = wrapText("\u5230\u540c\u798f\u8336\u697c\u53bb\u4e70\u70b9\u5fc3\uff0c\u5e76\u628a\u70b9\u5fc3\u5e26\u56de\u4fdd\u548c\u5802\u53bb\u3002", w, font, '\n');
              confirmLines = wrapText("\u5230\u540c\u798f\u8336\u697c\u53bb\u4e70\u70b9\u5fc3\uff0c\u5e76\u628a\u70b9\u5fc3\u5e26\u56de\u4fdd\u548c\u5802\u53bb\u3002\u540c\u798f\u8336\u697c\u5728\u82cf\u5dde\u4e1c\u8857\u3002", w, font, '\n');
              break;
          case 6:
              // Quests 6, 11, 16, 19, 20, 29 and 32 all take their progress count from skills[11].
              // The quest number decides what that count means.
              frameCounter = (byte) skills[11].state;
              textLines = wrapText("\u5230\u4e1c\u95e8\u5916\u6d88\u706d5\u53ea\u5438\u8840\u866b\u3002\u5b8c\u6210\u540e\u5230\u8bb8\u5b85\u5927\u5385\u627e\u767d\u7d20\u8d1e\u3002\u4ece\u82cf\u5dde\u4e1c\u8857\u7684\u5357\u5927\u95e8\u51fa\u53e3\u53ef\u5230\u8fbe\u4e1c\u95e8\u5916\u3002", w, font, '\n');
              confirmLines = wrapText("\u5230\u4e1c\u95e8\u5916\u6d88\u706d5\u53ea\u5438\u8840\u866b\u3002\u5b8c\u6210\u540e\u5230\u8bb8\u5b85\u5927\u5385\u627e\u767d\u7d20\u8d1e\u3002\u4ece\u82cf\u5dde\u4e1c\u8857\u7684\u5357\u5927\u95e8\u51fa\u53e3\u53ef\u5230\u8fbe\u4e1c\u95e8\u5916\u3002" + "\n" + "\u6d88\u706d\u5438\u8840\u866b" + frameCounter + "/" + posY, w, font, '\n');
              // When skills[0].state is 14, the count text built just above is replaced by the
              // completion hint. posY is also set to 0, so building the text changes quest state.
              // Once zeroed, any later count display for this quest shows a target of 0 until posY
              // is set again.
              if (skills[0].state == 14) {
                  confirmLines = wrapText("\u5438\u8840\u866b\u5df2\u6d88\u706d\u6210\u529f\uff0c\u56de\u8bb8\u5b85\u5927\u5385\u627e\u767d\u7d20\u8d1e\u3002", w, font, '\n');
                  posY = 0;
              }
              break;
          case 7:
              textLines = wrapText("\u5230\u8346\u5e73\u8c37\u8c03\u67e5\u60c5\u51b5\u3002\u4ece\u4e1c\u95e8\u5916\u5357\u51fa\u53e3\u53ef\u5230\u8fbe\u8346\u5e73\u8c37\u3002", w, font, '\n');
              confirmLines = wrapText("\u5230\u8346\u5e73\u8c37\u8c03\u67e5\u60c5\u51b5\u3002\u4ece\u4e1c\u95e8\u5916\u5357\u51fa\u53e3\u53ef\u5230\u8fbe\u8346\u5e73\u8c37\u3002", w, font, '\n');
              break;
          case 8:
              textLines = wrapText("\u6253\u5012\u8fd9\u4e24\u4e2a\u65e0\u803b\u5f3a\u76d7\u3002", w, font, '\n');
              confirmLines = wrapText("\u6253\u5012\u8fd9\u4e24\u4e2a\u65e0\u803b\u5f3a\u76d7\u3002", w, font, '\n');
              break;
          case 9:
              textLines = wrapText("\u5230\u4fdd\u548c\u5802\u627e\u8bb8\u4ed9\u62ff\u91d1\u4e1d\u4e07\u5e94\u818f\uff0c\u7136\u540e\u8fd4\u56de\u5c71\u6d1e\u7ed9\u4fa0\u5ba2\u7597\u4f24\u3002", w, font, '\n');
              confirmLines = wrapText("\u5230\u4fdd\u548c\u5802\u627e\u8bb8\u4ed9\u62ff\u91d1\u4e1d\u4e07\u5e94\u818f\u7ed9\u4fa0\u5ba2\u7597\u4f24\u3002", w, font, '\n');
              break;
          case 10:
              textLines = wrapText("\u5230\u4fdd\u548c\u5802\u627e\u8bb8\u4ed9\u3002", w, font, '\n');
              confirmLines = wrapText("\u5230\u4fdd\u548c\u5802\u627e\u8bb8\u4ed9\u3002", w, font, '\n');
              break;
          case 11:
              frameCounter = (byte) skills[11].state;
              textLines = wrapText("\u5230\u4e1c\u95e8\u5916\u81f3\u864e\u4e18\u5c71\u6d1e\u4e00\u5e26\uff0c\u51fb\u8d25\u5c71\u8d3c\uff0c\u6536\u96c66\u4efd\u6c34\u94f6\u7c89\u3002\u5e76\u4ea4\u56de\u7ed9\u8bb8\u4ed9\u70bc\u5236\u3002", w, font, '\n');
              confirmLines = wrapText("\u5230\u4e1c\u95e8\u5916\u81f3\u864e\u4e18\u5c71\u6d1e\u4e00\u5e26\uff0c\u51fb\u8d25\u5c71\u8d3c\uff0c\u6536\u96c66\u4efd\u6c34\u94f6\u7c89\u3002" + "\n" + " \u6c34\u94f6\u7c89" + frameCounter + "/" + posY, w, font, '\n');
              // Completion for this quest is detected through skills[1] reaching 18, not through
              // the count in skills[11]. When it matches, the hint is replaced and posY is cleared
              // as in quest 6.
              if (skills[1].state == 18) {
                  confirmLines = wrapText("\u6c34\u94f6\u7c89\u5df2\u7ecf\u6536\u96c6\u9f50\u5168\uff0c\u56de\u4fdd\u548c\u5802\u4ea4\u56de\u7ed9\u8bb8\u4ed9\u70bc\u5236\u89e3\u836f\u3002", w, font, '\n');
                  posY = 0;
              }
              break;
          case 12:
              textLines = wrapText("\u628a\u89e3\u836f\u9001\u7ed9\u4ec7\u65ad\u4e91\uff0c\u4ed6\u5728\u864e\u4e18\u5c71\u5c71\u6d1e\u3002", w, font, '\n');
              confirmLines = wrapText("\u628a\u89e3\u836f\u9001\u7ed9\u4ec7\u65ad\u4e91\uff0c\u4ed6\u5728\u864e\u4e18\u5c71\u5c71\u6d1e\u3002", w, font, '\n');
              break;
          case 13:
              textLines = wrapText("\u8c03\u67e5\u864e\u4e18\u5c71\u3002", w, font, '\n');
              confirmLines = wrapText("\u8c03\u67e5\u864e\u4e18\u5c71\u3002", w, font, '\n');
              break;
          case 14:
              textLines = wrapText("\u51fb\u8d25\u4ec7\u4eba", w, font, '\n');
              confirmLines = wrapText("\u51fb\u8d25\u4ec7\u4eba", w, font, '\n');
              break;
          case 15:
              textLines = wrapText("\u56de\u864e\u4e18\u5c71\u6d1e\u544a\u8bc9\u5e08\u5085\u5173\u4e8e\u9047\u5230\u4ec7\u5bb6\u7684\u4e8b\u60c5", w, font, '\n');
              confirmLines = wrapText("\u56de\u864e\u4e18\u5c71\u6d1e\u544a\u8bc9\u5e08\u5085\u5173\u4e8e\u9047\u5230\u4ec7\u5bb6\u7684\u4e8b\u60c5", w, font, '\n');
              break;
          case 16:
              frameCounter = (byte) skills[11].state;
              textLines = wrapText("\u51fb\u8d25\u4e24\u4e2a\u4ec7\u5bb6", w, font, '\n');
              confirmLines = wrapText("\u51fb\u8d25\u4e24\u4e2a\u4ec7\u5bb6 \u3002" + "\n" + " \u51fb\u8d25\u4ec7\u5bb6" + frameCounter + "/" + posY, w, font, '\n');
              break;
          case 17:
              textLines = wrapText("\u591c\u8272\u5df2\u6df1\uff0c\u56de\u4fdd\u548c\u5802\u6b47\u606f", w, font, '\n');
              confirmLines = wrapText("\u591c\u8272\u5df2\u6df1\uff0c\u56de\u4fdd\u548c\u5802\u6b47\u606f", w, font, '\n');
              break;
          case 18:
              textLines = wrapText("\u4e3a\u4e86\u53bb\u91c7\u5c71\u8c46\u6839\uff0c\u5fc5\u987b\u5148\u627e\u5230\u91d1\u5c71\u5bfa\u836f\u94fa\u3002", w, font, '\n');
              confirmLines = wrapText("\u627e\u5230\u91d1\u5c71\u5bfa\u836f\u5703\u3002\u4ece\u8346\u5e73\u8c37\u5357\u51fa\u53e3\u5230\u8fbe\u592a\u6e56\u7554\u6e21\u53e3\uff0c\u5728\u6e21\u53e3\u5750\u6e21\u8f6e\u53ef\u4ee5\u5230\u8fbe\u91d1\u5c71\u5bfa\u4e00\u5e26\u3002", w, font, '\n');
              break;
          case 19:
              frameCounter = (byte) skills[11].state;
              textLines = wrapText("\u6253\u8d25\u8fd9\u4e24\u4e2a\u62e6\u8def\u6b66\u50e7", w, font, '\n');
              confirmLines = wrapText("\u6253\u8d25\u8fd9\u4e24\u4e2a\u62e6\u8def\u6b66\u50e7 \u3002" + "\n" + " \u51fb\u8d25\u6b66\u50e7" + frameCounter + "/" + posY, w, font, '\n');
              break;
          case 20:
              frameCounter = (byte) skills[11].state;
              textLines = wrapText("\u5230\u91d1\u5c71\u5bfa\u836f\u5703\u91c7\u96c66\u4e2a\u5c71\u8c46\u6839\u3002", w, font, '\n');
              confirmLines = wrapText("\u91c7\u96c66\u4e2a\u5c71\u8c46\u6839" + "\n" + " \u5c71\u8c46\u6839" + frameCounter + "/" + posY, w, font, '\n');
              break;
          case 21:
              textLines = wrapText("\u628a\u5c71\u8c46\u6839\u9001\u56de\u7ed9\u8bb8\u4ed9\uff0c\u4ed6\u5728\u8bb8\u5b85\u4e3b\u4eba\u623f\u3002", w, font, '\n');
              confirmLines = wrapText("\u628a\u5c71\u8c46\u6839\u9001\u56de\u7ed9\u8bb8\u4ed9\uff0c\u4ed6\u5728\u8bb8\u5b85\u4e3b\u4eba\u623f\u3002", w, font, '\n');
              break;
          case 22:
              textLines = wrapText("\u4e1c\u5927\u8857\u7684\u5f20\u592a\u533b\u8bf4\u738b\u6c38\u660c\u6700\u8fd1\u884c\u8e2a\u8be1\u5f02\uff0c\u597d\u50cf\u53c8\u5728\u7b56\u5212\u4ec0\u4e48\u574f\u4e8b\u3002\u5230\u738b\u6c38\u660c\u5b85\u53bb\u6253\u63a2\u6253\u63a2\u53bb\u3002", w, font, '\n');
              confirmLines = wrapText("\u5230\u738b\u6c38\u660c\u5b85\u53bb\u6253\u63a2\u6253\u63a2\u3002\u738b\u6c38\u660c\u5b85\u7531\u82cf\u5dde\u897f\u8857\u897f\u5357\u89d2\u8fdb\u5165\u3002", w, font, '\n');
              break;
          case 23:
              textLines = wrapText("\u56de\u8bb8\u5b85\u9080\u8bf7\u8bb8\u4ed9\u53bb\u798f\u6d4e\u89c2\u3002\u8bb8\u4ed9\u5728\u8bb8\u5b85\u4e3b\u4eba\u623f\u3002", w, font, '\n');
              confirmLines = wrapText("\u56de\u8bb8\u5b85\u9080\u8bf7\u8bb8\u4ed9\u53bb\u798f\u6d4e\u89c2\u3002\u8bb8\u4ed9\u5728\u8bb8\u5b85\u4e3b\u4eba\u623f\u3002", w, font, '\n');
              break;
          case 24:
              textLines = wrapText("\u5230\u798f\u6d4e\u89c2\u7b49\u8bb8\u4ed9\u3002\u798f\u6d4e\u89c2\u5728\u82cf\u5dde\u4e1c\u8857\u7684\u4e1c\u5317\u5165\u53e3\u3002", w, font, '\n');
              confirmLines = wrapText("\u5230\u798f\u6d4e\u89c2\u7b49\u8bb8\u4ed9\u3002\u798f\u6d4e\u89c2\u5728\u82cf\u5dde\u4e1c\u8857\u7684\u4e1c\u5317\u5165\u53e3\u3002", w, font, '\n');
              break;
          case 25:
              textLines = wrapText("\u8d76\u7d27\u56de\u5230\u8bb8\u5b85\u3002", w, font, '\n');
              confirmLines = wrapText("\u8d76\u7d27\u56de\u5230\u8bb8\u5b85\u3002", w, font, '\n');
              break;
          case 26:
              textLines = wrapText("\u51fb\u8d25\u95e8\u795e\u3002", w, font, '\n');
              confirmLines = wrapText("\u51fb\u8d25\u95e8\u795e\u3002", w, font, '\n');
              break;
          case 27:
              textLines = wrapText("\u5230\u8bb8\u5b85\u4e3b\u4eba\u623f\u627e\u767d\u7d20\u8d1e\u3002", w, font, '\n');
              confirmLines = wrapText("\u5230\u8bb8\u5b85\u4e3b\u4eba\u623f\u627e\u767d\u7d20\u8d1e\u3002", w, font, '\n');
              break;
          case 28:
              textLines = wrapText("\u5230\u9189\u6708\u697c\u91c7\u529e\u7aef\u5348\u8282\u7269\u54c1\u3002\u91c7\u529e\u5b8c\u6210\u540e\u9001\u56de\u5230\u8bb8\u5b85\u4e3b\u4eba\u623f\u7ed9\u767d\u7d20\u8d1e", w, font, '\n');
              confirmLines = wrapText("\u5230\u9189\u6708\u697c\u91c7\u529e\u7aef\u5348\u8282\u7269\u54c1\u3002\u9189\u6708\u697c\u5728\u82cf\u5dde\u4e2d\u8857\u7684\u6b63\u5357\u65b9\uff0c\u4e5f\u5c31\u662f\u5728\u5927\u751f\u5802\u7684\u4e1c\u8fb9\u3002\u91c7\u529e\u5b8c\u6210\u540e\u9001\u56de\u5230\u8bb8\u5b85\u4e3b\u4eba\u623f\u7ed9\u767d\u7d20\u8d1e", w, font, '\n');
              break;
          case 29:
              frameCounter = (byte) skills[11].state;
              textLines = wrapText("\u5230\u91d1\u5c71\u5bfa\u9644\u8fd1\u51fb\u8d25\u6b66\u50e715\u4e2a\u3002", w, font, '\n');
              confirmLines = wrapText("\u4e3a\u4e86\u51cf\u5c11\u6b63\u6c14\u3002\u9700\u8981\u5230\u91d1\u5c71\u5bfa\u9644\u8fd1\u51fb\u8d25\u6b66\u50e715\u4e2a\u3002" + "\n" + " \u51fb\u8d25\u6b66\u50e7" + frameCounter + "/" + posY, w, font, '\n');
              break;
          case 30:
              textLines = wrapText("\u5230\u8bb8\u5b85\u4e3b\u4eba\u623f\u627e\u767d\u7d20\u8d1e\u3002", w, font, '\n');
              confirmLines = wrapText("\u5230\u8bb8\u5b85\u4e3b\u4eba\u623f\u627e\u767d\u7d20\u8d1e\u3002", w, font, '\n');
              break;
          case 31:
              textLines = wrapText("\u5230\u82cf\u5dde\u4e2d\u8857\u4e1c\u5317\u89d2\uff0c\u627e\u5230\u8427\u96e8\u6b8b\u4f4f\u5904\uff0c\u5411\u4ed6\u6253\u542c\u4e94\u8272\u571f\u5982\u4f55\u83b7\u5f97\u3002", w, font, '\n');
              confirmLines = wrapText("\u5230\u82cf\u5dde\u4e2d\u8857\u4e1c\u5317\u89d2\uff0c\u627e\u5230\u8427\u96e8\u6b8b\u4f4f\u5904\uff0c\u5411\u4ed6\u6253\u542c\u4e94\u8272\u571f\u5982\u4f55\u83b7\u5f97\u3002", w, font, '\n');
              break;
          case 32:
              frameCounter = (byte) skills[11].state;
              textLines = wrapText("\u5230\u6dee\u897f\u5c71\u548c\u6dee\u4e1c\u5c71\uff0c\u51fb\u8d25\u5c71\u8d3c\uff0c\u6536\u96c65\u4efd\u8272\u783e\u7cbe\u77f3\u3002\u518d\u56de\u6765\u627e\u8427\u96e8\u6b8b\u63d0\u70bc\u4e94\u8272\u571f\u3002", w, font, '\n');
              confirmLines = wrapText("\u7531\u8346\u5e73\u8c37\u4e1c\u8fb9\u51fa\u53e3\u53ef\u5230\u8fbe\u6dee\u897f\u5c71\u548c\u6dee\u4e1c\u5c71\uff0c\u51fb\u8d25\u5c71\u8d3c\uff0c\u6536\u96c65\u4efd\u8272\u783e\u7cbe\u77f3\u3002\u518d\u56de\u6765\u627e\u8427\u96e8\u6b8b\u63d0\u70bc\u4e94\u8272\u571f\u3002" + "\n" + " \u8272\u783e\u7cbe\u77f3" + frameCounter + "/" + posY, w, font, '\n');
              // Same completion pattern as quest 11, keyed on skills[1].state being 19.
              if (skills[1].state == 19) {
                  confirmLines = wrapText("\u8272\u783e\u7cbe\u77f3\u5df2\u7ecf\u6536\u96c6\u9f50\u5168\uff0c\u4ea4\u56de\u7ed9\u8427\u96e8\u6b8b\u63d0\u70bc\u4e94\u8272\u571f\u3002", w, font, '\n');
                  posY = 0;
              }
              break;
          case 33:
              textLines = wrapText("\u5230\u82cf\u5dde\u897f\u8857\u627e\u8001\u767e\u6653\uff0c\u4e86\u89e3\u5982\u4f55\u83b7\u5f97\u4e09\u6627\u771f\u706b\u3002", w, font, '\n');
              confirmLines = wrapText("\u5230\u82cf\u5dde\u897f\u8857\u627e\u8001\u767e\u6653\uff0c\u4e86\u89e3\u5982\u4f55\u83b7\u5f97\u4e09\u6627\u771f\u706b\u3002\u8001\u767e\u6653\u5b85\u5728\u82cf\u5dde\u897f\u8857\u7684\u4e1c\u5357\u65b9\u5411\u3002", w, font, '\n');
              break;
          case 34:
              textLines = wrapText("\u5230\u91d1\u5c71\u5bfa\u627e\u4e3b\u6301\u8981\u4e09\u6627\u771f\u706b\u3002", w, font, '\n');
              confirmLines = wrapText("\u5230\u91d1\u5c71\u5bfa\u627e\u4e3b\u6301\u8981\u4e09\u6627\u771f\u706b\u3002\u91d1\u5c71\u5bfa\u4e3b\u6301\u5728\u91d1\u5c71\u5bfa\u5927\u6bbf\u91cc\u9762\u3002", w, font, '\n');
              break;
          case 35:
              textLines = wrapText("\u901f\u901f\u5230\u8bb8\u4ed9\u8eab\u8fb9\u3002\u4ee5\u4fdd\u4ed6\u7075\u9b42\u4e0d\u6563\u3002", w, font, '\n');
              confirmLines = wrapText("\u901f\u901f\u5230\u8bb8\u4ed9\u8eab\u8fb9\u3002\u4ee5\u4fdd\u4ed6\u7075\u9b42\u4e0d\u6563\u3002", w, font, '\n');
              break;
          case 36:
              textLines = wrapText("\u5230\u8001\u767e\u6653\u90a3\u91cc\u8be2\u95ee\u5982\u4f55\u53bb\u7476\u6c60\u3002", w, font, '\n');
              confirmLines = wrapText("\u5230\u8001\u767e\u6653\u90a3\u91cc\u8be2\u95ee\u5982\u4f55\u53bb\u7476\u6c60\u3002\u8001\u767e\u6653\u5b85\u5728\u82cf\u5dde\u897f\u8857\u7684\u4e1c\u5357\u65b9\u5411\u3002", w, font, '\n');
              break;
          case 37:
              textLines = wrapText("\u524d\u5f80\u7476\u6c60\u642d\u6551\u767d\u7d20\u8d1e\u3002\u5e76\u6253\u8d25\u4ed9\u9e64\u7ae5\u5b50\u53d6\u5f97\u7075\u829d\u4ed9\u8349\u3002", w, font, '\n');
              confirmLines = wrapText("\u524d\u5f80\u7476\u6c60\u642d\u6551\u767d\u7d20\u8d1e\u3002\u5e76\u6253\u8d25\u4ed9\u9e64\u7ae5\u5b50\u53d6\u5f97\u7075\u829d\u4ed9\u8349\u3002\u7476\u6c60\u5728\u8001\u767e\u6653\u5904\u53ef\u4f20\u9001\u5230\u8fbe\u3002", w, font, '\n');
              break;
          case 38:
              textLines = wrapText("\u56de\u5230\u8bb8\u5b85\u4e3b\u4eba\u623f\u7528\u7075\u829d\u8349\u6551\u6d3b\u8bb8\u4ed9\u3002", w, font, '\n');
              confirmLines = wrapText("\u56de\u5230\u8bb8\u5b85\u4e3b\u4eba\u623f\u7528\u7075\u829d\u8349\u6551\u6d3b\u8bb8\u4ed9\u3002", w, font, '\n');
              break;
          case 39:
              textLines = wrapText("\u8bb8\u4ed9\u88ab\u6cd5\u6d77\u8bf1\u9a97\u5230\u91d1\u5c71\u5bfa\uff0c\u5230\u91d1\u5c71\u5bfa\u63a2\u660e\u60c5\u51b5\u3002", w, font, '\n');
              confirmLines = wrapText("\u8bb8\u4ed9\u88ab\u6cd5\u6d77\u8bf1\u9a97\u5230\u91d1\u5c71\u5bfa\uff0c\u5230\u91d1\u5c71\u5bfa\u63a2\u660e\u60c5\u51b5\u3002", w, font, '\n');
              break;
          case 40:
              textLines = wrapText("\u51fb\u8d25\u6cd5\u6d77\u3002", w, font, '\n');
              confirmLines = wrapText("\u51fb\u8d25\u6cd5\u6d77\u3002", w, font, '\n');
              break;
          default:
              break;
      }
  }

  /** 切换到指定动画序列并从头播放。 */
  private void startSequence(Animation anim, int index) {
      // index selects the row used in both durations and counts. Clearing frame, step and finished
      // makes the new sequence start from its first step with a full hold, even if the same index
      // was already playing.
      anim.index = index;
      anim.frame = 0;
      anim.step = 0;
      anim.finished = false;
  }

  private void advanceSequence(Animation anim) {
      // durations[index] holds two entries per step, and the second of each pair is how long the
      // step is held. frame runs from 0 up to and including that value, so a hold of 3 shows the
      // step for 4 ticks (frames 0, 1, 2 and 3) before moving on.
      if (anim.frame < anim.durations[anim.index][anim.step * 2 + 1]) {
          anim.frame++;
      } else {
          anim.frame = 0;
          anim.step++;
          // On passing the last step of the sequence, playback wraps to step 0 and finished is
          // set. Nothing here clears finished again, so it stays true while the sequence keeps
          // looping. Only startSequence resets it.
          if (anim.step >= anim.counts[anim.index]) {
              anim.step = 0;
              anim.finished = true;
          }
      }
      if (anim.index != 0 && anim.finished) {}
  }

  private void gainHp(int amount) {
    // The amount is scaled by chapter3, so a multiplier of 0 makes every gain a no-op. Only the
    // upper bound is clamped, so a negative amount can take hp below zero.
    player.hp += amount * chapter3;
    if (player.hp >= player.maxHp) {
      player.hp = player.maxHp;
    }
  }

  private void gainMp(int amount) {
    // Same scaling as gainHp. The cap uses '>' rather than '>=', but both leave the value at maxMp
    // when it would exceed it.
    player.mp += amount * chapter3;
    if (player.mp > player.maxMp) {
      player.mp = player.maxMp;
    }
  }

  /**
   * 计算达到指定等级所需总 EXP 值。
   * 公式：30×(level^3 + 5×level) - 80，等级 0 返回 0。
   */
  public static int expForLevel(int level) {
    // Level 0 is handled separately because the formula alone would give −80.
    if (level == 0) {
      return 0;
    }
    // Worked values: level 1 gives 30×6−80 = 100, level 2 gives 30×18−80 = 460, and level 3 gives
    // 30×42−80 = 1180. Level 416 and above overflow int, because 30×416³ already exceeds 2³¹−1.
    return 30 * (level * level * level + 5 * level) - 80;
  }

  /** 经验足够时升一级并回满 HP/MP，返回是否升级。 */
  public static boolean tryLevelUp(int expPoints) {
    // The threshold for leaving the current level is expForLevel(level). For example, a level 1
    // player needs at least 100 exp and a level 2 player needs at least 460. exp is compared as a
    // running total and is never deducted. After a level-up, nextExp still holds the threshold of
    // the level just left.
    player.nextExp = expForLevel(player.level);
    if (player.exp < player.nextExp) {
      return false;
    }
    // At most one level is gained per call, so a caller with enough exp for several levels has to
    // call again for each one.
    player.level++;
    // A successful level-up refills hp and mp to their maximums and grants one skill point and one
    // stat point.
    player.hp = player.maxHp;
    player.mp = player.maxMp;
    player.skillPoints++;
    player.statPoints++;
    return true;
  }

}
