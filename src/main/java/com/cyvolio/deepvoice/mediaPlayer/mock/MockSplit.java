/*
 * Builds a fixed in-memory sample of Chinese novel text, cut into segments and grouped into
 * sections, to stand in for a real split result. One eagerly created instance holds the text
 * pieces as fields. getSectionList wraps each piece in a Segment that carries one shared file
 * name, then gathers consecutive segments into seventeen Section objects in reading order.
 * Segment.resetIndex is called at the start of each build, before the first segment is
 * constructed, and every call returns new lists and new segments instead of a cached result.
 */
package com.cyvolio.deepvoice.mediaPlayer.mock;

import com.cyvolio.deepvoice.mediaPlayer.Section;
import com.cyvolio.deepvoice.mediaPlayer.Segment;
import com.cyvolio.deepvoice.utils.RandomFileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Singleton holder: the constructor is private and only the static initializer calls it, so the
 * text fields below exist once for the whole program.
 */
public class MockSplit {

    /**
     * Created when the class initializes, so getInstance never returns null and never creates a
     * second object.
     */
    private static MockSplit instance = new MockSplit();

    /**
     * Hands every caller the same shared object.
     */
    public static MockSplit getInstance() {
        return instance;
    }

    /**
     * Empty and private, so the static field is the only way to obtain a MockSplit.
     */
    private MockSplit() {

    }

    /**
     * Holds only newline characters. It becomes segment 0, which puts empty lines ahead of the
     * title text.
     */
    String blankLines = "\n\n\n\n\n\n\n\n\n\n\n";

    /**
     * Title line, author line and the start of the synopsis. It becomes segment 1, the only
     * segment built with the first boolean flag set.
     */
    String storyText1 = "《穿越之极限奇兵》\n" +
            "作者：绝风轩\n\n" +
            "内容简介：    被迫退伍的信息特种兵马孝全无意中救了一个年轻貌美的女子，意外被地下世界的极限奇兵组织吸收，并植入时光之心，拥有了实体穿越等超能力；";

    /**
     * Pieces are cut at arbitrary points, often mid-sentence. For example, text 7 ends with a
     * comma and text 8 carries on the same sentence. getSectionList keeps such runs together in
     * one section.
     */
    String storyText2 = "拥有超能力后的马孝全接下穿越任务，去拿回几个前任实体穿越者留下的仪器设备。    什么？要我去汉末？好吧，那我就是上仙大人~；    ";

    String storyText3 = "什么？要我去明末？好吧，那我就是我马家的大族长~；    什么？要我去几十年前？好吧，正好可以看看我的爸妈年轻时的样子，哦对了，还有我从来没有见过的爷爷奶奶~；";

    String storyText4 = "连续三次的穿越，让马孝全发现了一个惊天的秘密，最终，他决定回到自己没有得到超能力前探查一番......    \n\n";

    /**
     * Heading of the opening chapter followed by a row of asterisks. It ends in a blank line and
     * forms a section by itself.
     */
    String storyText5 = "上篇 三国之春 第一卷 讨伐董卓 【000】引子-实体穿越\n\n\n    ****************************************\n\n    ";

    String storyText6 = "地下世界，飘水城大型仓库实验室。\n\n    马孝全站在传送站台上，长呼了一口气。想起自己前些日子因为出手搭救一个女人而得到的超能力，然后又奇迹般的植入了时光之心，马孝全就觉得这一切都很不可思议。\n\n    ";

    String storyText7 = "原本自己只是一个搞信息的特种兵，因为一些事情而被迫退伍，后来拖着老爸战友的关系，";

    String storyText8 = "给自己在市银行谋了个计算机中心的系统管理员工作，经历了那么多，自己现在最大的愿望就是好好工作，然后结婚买房，平淡的过一辈子。只是没想到，一切来的都太快，还没反应过来，";

    String storyText9 = "自己又成为了这个地下世界“极限奇兵”中的一员。并且，还要完成第一个a级的任务：";

    String storyText10 = "去汉末三国年代拿回前任实体穿越者留下的那块太阳能记录器。\n\n    ";

    String storyText11 = "马孝全从小就是个历史迷，尤其是三国历史，不论是《三国演义》、《三国志》、《资治通鉴》，还是《三国志-裴松之注》，马孝全都看了不下20遍，当然，其他的三国野史书，马孝全也看过很多。\n\n    ";

    String storyText12 = "从第一次看三国历史起，马孝全就一直有个愿望：如果能够亲自回到汉末三国年代看看的话，那就太他妈美妙了。\n\n    曾几何时，马孝全梦中真的回去了，只不过一觉醒来，依然只是南柯一梦。\n\n    ";

    String storyText13 = "而现在，通过体内的时光之心，自己竟然能够完成实体穿越。\n\n    马孝全激动了，按照明发提供的资料，马孝全脑海里默念着一个时间，然后抖着手在半空中划了一下。\n\n    四周的空间在马孝全的这一动作结束后，似乎受到了很大的波动。";

    String storyText14 = "马孝全甚至能够感觉到，自己周身的气流都有了明显的变化。\n\n    ";

    String storyText15 = "紧接着，马孝全前方空间处，突然像是被撕裂了一般，透漏出丝丝淡蓝色的光芒，光芒越来越强，终于，在光芒充满整个仓库实验室的时候，裂缝彻底的张开了。\n\n    ";

    String storyText16 = "传送站台下，明发博士抬着头，对马孝全喊着：“小马啊，进去吧！激发时光之心是很消耗能量的！你放心，由于你体内有时光之心，所以你是不会变老的......”\n\n    马孝全点了点头，整了整背上的包袱，缓步走向裂缝。\n\n    ";

    String storyText17 = "“汉末三国时期么，呵呵，看来，我真的可以见到这三个人呢。”\n\n    “好吧，如果这样的话，就去讨伐董卓的那年吧。”\n\n    “三个人的手札？有意思！正好看看，还有没有其他的宝贝！”\n\n    ......\n\n    ";

    String storyText18 = "当马孝全全身没入裂缝的那一刻，裂缝好像受到紧急命令一样，快速的愈合起来，不出几个呼吸，裂缝消失了，留下的，只有四周的一片寂静。\n\n    ";

    String storyText19 = "传送站台下，明天心呆呆的看着马孝全消失，不解的问身旁的父亲明发：";

    String storyText20 = "“父亲，小马能成功吗？他体内只有一半的时光之心啊，另外一半到底在哪里，";

    String storyText21 = "我们都不清楚啊，前几任的实体穿越者就是因为时光之心的残缺而亡的......”\n\n    ";

    String storyText22 = "明发呵呵一笑，有件事情，他一直埋在心里，谁也没有告诉，此刻，他很想将那件事情告诉自己的儿子，";

    String storyText23 = "但理智很快战胜了情感，明发道：“放心吧，就算只有一半的时光之心，都够马孝全那小子用的了，";

    String storyText24 = "我将你们风云和雷霆两个小队所有人的血清样本，都提取了一点，做了胶囊，送给了马孝全......”\n\n    ";

    String storyText25 = "明天心道：“超能力不是不可以复制和遗传么？再说了，小马的无敌身，只有下半身，上半身还是会受伤的......”\n\n    ";

    String storyText26 = "明发严肃道：“超能力是不可以复制和遗传，可是在马孝全那小子身上，";

    String storyText27 = "却不受限制，天儿，你也别太担心，等着马孝全这臭小子完成这个任务了，";

    String storyText28 = "还有其他的任务等着他，而且，你妹妹因为他变成那个样子，";

    String storyText29 = "他要是个男人的话，他就不会说个不字，再说他那个无敌身啊......";

    String storyText30 = "呵呵......只要有鸡蛋，那小子绝对死不了......”\n\n    ";

    String storyText31 = "明天心低下头，两手背在身后，他的左手掌心处，冒出一团七彩颜色的火苗......\n\n";

    /**
     * Last piece: the next chapter heading plus its first sentence. It has no trailing blank line
     * and becomes segment 32, the only segment built with the second flag set.
     */
    String storyText32 = "上篇 三国之春 第一卷 讨伐董卓 【001】郁闷的马孝全\n\n    时光夹层内，马孝全无聊的打着哈欠。";


    /**
     * Returns 17 sections that together cover segments 0 to 32, each exactly once and in reading
     * order. Every section except the last ends on a text that finishes with a blank line ("\n\n",
     * sometimes followed by indent spaces). No text inside a section finishes that way, so text 19
     * (ending in a colon) and text 20 (ending in a comma) stay with text 21 in section 11.
     */
    public List<Section> getSectionList() {
        List<Section> sectionList = new ArrayList<>();

        // Fetched once per call, so every segment in the returned list carries the same file name.
        String filename = RandomFileUtil.getInstance().getFileName();

        // Must come before the first Segment constructor, so index handling in Segment starts over
        // for each build and does not continue from an earlier call.
        Segment.resetIndex();

        // All segments pass 0L as the last argument. The three boolean flags are set in only three
        // places: the third on this blank segment, the first on the title segment and the second
        // on the final segment.
        Segment segment0 = new Segment(blankLines, filename, false, false, true, 0L);
        Segment segment1 = new Segment(storyText1, filename, true, false, false, 0L);
        Segment segment2 = new Segment(storyText2, filename, false, false, false, 0L);
        Segment segment3 = new Segment(storyText3, filename, false, false, false, 0L);
        Segment segment4 = new Segment(storyText4, filename, false, false, false, 0L);
        Segment segment5 = new Segment(storyText5, filename, false, false, false, 0L);
        Segment segment6 = new Segment(storyText6, filename, false, false, false, 0L);
        Segment segment7 = new Segment(storyText7, filename, false, false, false, 0L);
        Segment segment8 = new Segment(storyText8, filename, false, false, false, 0L);
        Segment segment9 = new Segment(storyText9, filename, false, false, false, 0L);
        Segment segment10 = new Segment(storyText10, filename, false, false, false, 0L);
        Segment segment11 = new Segment(storyText11, filename, false, false, false, 0L);
        Segment segment12 = new Segment(storyText12, filename, false, false, false, 0L);
        Segment segment13 = new Segment(storyText13, filename, false, false, false, 0L);
        Segment segment14 = new Segment(storyText14, filename, false, false, false, 0L);
        Segment segment15 = new Segment(storyText15, filename, false, false, false, 0L);
        Segment segment16 = new Segment(storyText16, filename, false, false, false, 0L);
        Segment segment17 = new Segment(storyText17, filename, false, false, false, 0L);
        Segment segment18 = new Segment(storyText18, filename, false, false, false, 0L);
        Segment segment19 = new Segment(storyText19, filename, false, false, false, 0L);
        Segment segment20 = new Segment(storyText20, filename, false, false, false, 0L);
        Segment segment21 = new Segment(storyText21, filename, false, false, false, 0L);
        Segment segment22 = new Segment(storyText22, filename, false, false, false, 0L);
        Segment segment23 = new Segment(storyText23, filename, false, false, false, 0L);
        Segment segment24 = new Segment(storyText24, filename, false, false, false, 0L);
        Segment segment25 = new Segment(storyText25, filename, false, false, false, 0L);
        Segment segment26 = new Segment(storyText26, filename, false, false, false, 0L);
        Segment segment27 = new Segment(storyText27, filename, false, false, false, 0L);
        Segment segment28 = new Segment(storyText28, filename, false, false, false, 0L);
        Segment segment29 = new Segment(storyText29, filename, false, false, false, 0L);
        Segment segment30 = new Segment(storyText30, filename, false, false, false, 0L);
        Segment segment31 = new Segment(storyText31, filename, false, false, false, 0L);
        Segment segment32 = new Segment(storyText32, filename, false, true, false, 0L);

        List<Segment> segments0 = new ArrayList<>();
        segments0.add(segment0);
        segments0.add(segment1);
        segments0.add(segment2);
        segments0.add(segment3);
        segments0.add(segment4);
        // The Long list repeats each member's position in creation order, here 0 to 4. Across all
        // sections these lists run from 0 to 32 with no gaps or repeats. The int is the section's
        // position in sectionList, 0 to 16. Adding, moving or removing a text means renumbering
        // the segment variables, these lists and the section numbers together.
        Section section0 = new Section(segments0, new ArrayList<>(Arrays.asList(0L, 1L, 2L, 3L, 4L)), 0);
        sectionList.add(section0);

        List<Segment> segments1 = new ArrayList<>();
        segments1.add(segment5);
        // A section with one segment is used wherever a single text already ends in a blank line.
        Section section1 = new Section(segments1, new ArrayList<>(Arrays.asList(5L)), 1);
        sectionList.add(section1);

        List<Segment> segments2 = new ArrayList<>();
        segments2.add(segment6);
        Section section2 = new Section(segments2, new ArrayList<>(Arrays.asList(6L)), 2);
        sectionList.add(section2);

        List<Segment> segments3 = new ArrayList<>();
        segments3.add(segment7);
        segments3.add(segment8);
        segments3.add(segment9);
        segments3.add(segment10);
        // Texts 7, 8 and 9 end mid-sentence (comma, comma, colon) and only text 10 ends in a blank
        // line, so all four form one section with the list 7 to 10.
        Section section3 = new Section(segments3, new ArrayList<>(Arrays.asList(7L, 8L, 9L, 10L)), 3);
        sectionList.add(section3);

        List<Segment> segments4 = new ArrayList<>();
        segments4.add(segment11);
        Section section4 = new Section(segments4, new ArrayList<>(Arrays.asList(11L)), 4);
        sectionList.add(section4);

        List<Segment> segments5 = new ArrayList<>();
        segments5.add(segment12);
        Section section5 = new Section(segments5, new ArrayList<>(Arrays.asList(12L)), 5);
        sectionList.add(section5);

        List<Segment> segments6 = new ArrayList<>();
        segments6.add(segment13);
        segments6.add(segment14);
        // Text 13 ends on a full stop with no blank line, so it joins text 14, which closes the
        // paragraph.
        Section section6 = new Section(segments6, new ArrayList<>(Arrays.asList(13L, 14L)), 6);
        sectionList.add(section6);

        List<Segment> segments7 = new ArrayList<>();
        segments7.add(segment15);
        Section section7 = new Section(segments7, new ArrayList<>(Arrays.asList(15L)), 7);
        sectionList.add(section7);

        List<Segment> segments8 = new ArrayList<>();
        segments8.add(segment16);
        Section section8 = new Section(segments8, new ArrayList<>(Arrays.asList(16L)), 8);
        sectionList.add(section8);

        List<Segment> segments9 = new ArrayList<>();
        segments9.add(segment17);
        Section section9 = new Section(segments9, new ArrayList<>(Arrays.asList(17L)), 9);
        sectionList.add(section9);

        List<Segment> segments10 = new ArrayList<>();
        segments10.add(segment18);
        Section section10 = new Section(segments10, new ArrayList<>(Arrays.asList(18L)), 10);
        sectionList.add(section10);

        List<Segment> segments11 = new ArrayList<>();
        segments11.add(segment19);
        segments11.add(segment20);
        segments11.add(segment21);
        Section section11 = new Section(segments11, new ArrayList<>(Arrays.asList(19L, 20L, 21L)), 11);
        sectionList.add(section11);

        List<Segment> segments12 = new ArrayList<>();
        segments12.add(segment22);
        segments12.add(segment23);
        segments12.add(segment24);
        // Texts 22 and 23 both end with commas, so the run continues until text 24 closes with a
        // blank line.
        Section section12 = new Section(segments12, new ArrayList<>(Arrays.asList(22L, 23L, 24L)), 12);
        sectionList.add(section12);

        List<Segment> segments13 = new ArrayList<>();
        segments13.add(segment25);
        Section section13 = new Section(segments13, new ArrayList<>(Arrays.asList(25L)), 13);
        sectionList.add(section13);

        List<Segment> segments14 = new ArrayList<>();
        segments14.add(segment26);
        segments14.add(segment27);
        segments14.add(segment28);
        segments14.add(segment29);
        segments14.add(segment30);
        // The largest grouped run: texts 26 to 28 end with commas, 29 with an ellipsis, and only
        // 30 closes with a blank line.
        Section section14 = new Section(segments14, new ArrayList<>(Arrays.asList(26L, 27L, 28L, 29L, 30L)), 14);
        sectionList.add(section14);

        List<Segment> segments15 = new ArrayList<>();
        segments15.add(segment31);
        Section section15 = new Section(segments15, new ArrayList<>(Arrays.asList(31L)), 15);
        sectionList.add(section15);

        List<Segment> segments16 = new ArrayList<>();
        segments16.add(segment32);
        // The final section holds only segment 32, the single text with no trailing break.
        Section section16 = new Section(segments16, new ArrayList<>(Arrays.asList(32L)), 16);
        sectionList.add(section16);
        // A new ArrayList is built on every call, in section order 0 to 16, so a caller changing
        // it does not affect what later calls return.
        return sectionList;

    }
}
