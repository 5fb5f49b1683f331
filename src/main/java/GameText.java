public final class GameText
{
    /**
     * Shared instance created when the class loads; texts are reached through it with getText,
     * while wrapText and getle are static and need no instance.
     */
    public static GameText instance = new GameText();
    /**
     * Strings are looked up purely by array position, starting at index 0. Inserting or removing
     * an entry shifts every later index, and that includes the repeated or empty entries. A '|'
     * inside an entry marks a line break for wrapText. Entries with %s or %d are format patterns
     * whose arguments are filled in elsewhere.
     */
    private String[] texts = {
            "菜单", "跳过", "返回", "行动", "信息",//0
            "声音0", "声音1", "声音2", "声音3", "声音4",
            "声音5", "连接网址", "试试其他游戏!", "要连接吗？", "", 
            "", "", "", "", "", "装备物品",
            "消费物品", "演出", "任务", "地图移动", "变更职业",
            "未进行", "已进行", "演出:", "发动前", "准备",
            "进行", "结束", "放弃", "奖赏", "任务:",
            "地图号:", "学徒", "刺客", "忍者", "杀手",
            "升级", "职业:", "移动地图号:", "数量：", "大家升级",
            "", "", "复活酒不足", "返回村庄", "使用复活酒",
            "主菜单","选择复活方法","选择复活方法",
            "回到附近村子。|消耗一定的金币和经验值", "回到附近村子。|消耗一定的金币和经验值",
            "立即复活", "立即复活", "不保存|回到菜单。", "不保存|回到菜单。",
            "开始游戏", "继续游戏", "更多游戏", "游戏设定", "游戏帮助",  "关于", "结束游戏", 
            "开始游戏", "继续游戏", "", "", "游戏设定 ", "游戏帮助", "", "结束游戏",
            "开始游戏", "继续游戏", "", "游戏设定 ", "游戏帮助", "", "结束游戏",
            "同意顾客条约", "同意顾客条约", "", "",
            "是", "是", "否", "否", "", "是", "是", "否", "否",
            "处理中", "结束", "失败", "%s做。| 请按任意键。", "确认", "确认", "", "请按任意键！", "", "开始游戏 ",
            "速度", "声音：关", "声音：开", "声音", "声音", 
            "振动：%s", "数据升级", "操作键", "程序", "程序2", "程序3", "其他",
            "鬼魂 刺客篇",
            "", "", "", "", "",
            "", "", "",
            "击退怪物数量", "最大攻击力",
             "", "", "", "", "", "", "", "",
            "", "", "确认", "确认",
            "准备中...", "", "",
            "", "", "没有保存的游戏。",
            "要保存到|服务器吗？|接续时产|生流量。|注意：以前保存的|游戏会初始化。",
            "", "",
            "产生流量。|要继续吗？",
            "产生流量。|要继续吗？",
            "请输入用户名。",
            "以这个用户名登陆吗？接续时产生流量。",
            "",
            "强化武器了。",
            "给武器赋予属性了。",
            "灵物被孵化了。",
            "学徒、%s 技能", "%s 技能",
            "要购买物品吗？",
            "空栏不足。",
            "选择要|购买的数量。",
            "没有空栏。",
            "金额不足。",
            "没有空栏。",
            "没有空栏。",
            "没有空栏。",
            "金额不足。",
            "购买物品。",
            "购买物品。",
            "购买物品。",
            "请卸下装备。",
            "输入要|卖出的数量。",
            "请解除装备。",
            "要卖出物品吗？",
            "已卖出。",
            "请选择物品|的分类。",
            "请选择物品。",
            "已接受任务了。",
            "要接受任务吗？",
            "组合成功了。",
            "材料不足。",
            "空栏不足。",
            "要组合吗？",
            "装备成功。",
            "已经装备了。",
            "装备合成书吗？",
            "选择要合成的种类。",
            "选择要装备的文书。",
            "要选择|职业吗？",
            "要强化吗？",
            "强化武器。",
            "请卸下装备。",
            "不能在强化了。",
            "要强化吗？",
            "强化成功。",
            "失败了。",
            "选择要强化的武器。",
            "选择封印|的物品。",
            "要强化吗？",
            "请选择要强化的武器。",
            "选择封印的物品。",
            "选择要追加的灵物。",
            "请选择物品。",
            "要精练吗？",
            "给武器赋予属性。",
            "请解除装备。",
            "没有空栏。 ",
            "没有空栏。 ",
            "没有空栏。 ",
            "要精练吗？",
            "已精练了。",
            "请选择要精练的武器。",
            "请选择宝石。",
            "要精练吗？",
            "请选择要精练的武器。",
            "请选择属性石。",
            "请选择物品。",
            "要继续孵化吗？",
            "孵化灵物。",
            "要继续孵化吗？ ",
            "成功孵化了。",
            "孵化失败了。",
            "请选择灵物蛋。",
            "请选择孵化石。",
            "没有空栏。  ",
            "要孵化吗？",
            "请选择灵物蛋。",
            "请选择孵化石。",
            "请选择物品。",
            "获得技能了。",
            "需要有秘传的书籍。",
            "等级不足。",
            "要学技能吗？",
            "学徒、%s技能",
            "%s技能",
            "等级： %s|",
            "%s种类： %s|",
            "%s限制等级： %d|",
            "%s暂停时间： %d|",
            "%s攻击力： %d|",
            "%s消耗精力： %d|",
            "请选择武功。",
            "等级： %s  种类： %s",
            "",
            "请解除装备。",
            "请选择数量。",
            "请确保单一|仓库的位置。",
            "请确保单一|仓库的位置。",
            "",
            "消费 G分了。|要购买吗？|(产生通信费)",
            "",
            "",
            "",
            "",
            "",
            "金额不足。",
            "输入金额。",
            "金额不足。",
            "输入金额。",
            "",
            "",
            "",
            "请解除装备。",
            "请选择数量。",
            "请确保单一|仓库的位置。",
            "请确保单一|仓库的位置。",
            "请选择|物品数量。",
            "请输入用户名。",
            "",
            "内容",
            "内容",
            "金额不足。",
            "输入金额。",
            "金额不足。",
            "输入金额。",
            "",
            "",
            "强化武器。 ",
            "请选择物品。",
            "请选择|物品分类。",
            "可以做|食物。",
            "用细工技术|做出矿物。",
            "用药和书|合成消费物品。",
            "使灵物蛋孵化,|使灵物组合。",
            "请装备料理|的组合书。",
            "请装备工作|的组合书。",
            "请装备试剂和配方|的组合书。",
            "请装备灵物|的组合书。",
            "学徒、%s技能 ",
            "%s技能 ",
            "协议呼叫中。",
            "协议呼叫中。 ",
            "使用者昵称：%s",
            "配送",
            "请求",
            "个",
            "个",
            "请输入|人物简介。",
            "请输入|人物简介。",
            "配送",
            "配送",
            "请求",
            "请求",
            "个",
            "个",
            "*承诺",
            "#送回",
            "*确认",
            "#删除",
            "*确认",
            "#承诺",
            "确认",
            "*完成申请",
            "确认",
            "*完成",
            "*失败处理",
            "确认",
            "送",
            "取消",
            "待机",
            "进行",
            "完成",
            "失败、支付奖励待机",
            "正派：%d|邪派：%d|皇宫：%d",
            "接受的任务：%s",
            "依赖任务：%s",
            "未确认",
            "确认",
            "删除",
            "%s  %d  %s",
            "交易",
            "交易",
            "同意",
            "同意",
            "取消",
            "取消",
            "所持金钱：",
            "所持金钱：",
            "",
            "武器",
            "宝石",
            "装备",
            "装备",
            "学习",
            "详细情报",
            "装备",
            "封印",
            "灵物",
            "强化",
            "强化",
            "强化：%d%%",
            "灵物蛋",
            "孵化石",
            "孵化",
            "孵化",
            "料理",
            "装备",
            "细工",
            "装备",
            "试剂",
            "装备",
            "灵物",
            "装备",
            "细工师",
            "试剂师",
            "灵物师",
            "请选择职业！|只能选择一次。|请慎重选择。",
            "购入费用",
            "购入费用",
            "所持金额",
            "所持金额",
            "装备",
            "物品",
            "材料",
            "所持金额",
            "所持金额",
            "%s 鬼力魂：%d%%|",
            "%s 鬼力魂：%d%%|",
            "请选择物品。",
            " 鬼力魂：%d%%|",
            "%s 鬼力魂：%d%%|",
            "4处",
            "25处",
            "8处",
            "8处",
            "请选择物品！",
            "请选择物品！",
            "任务%d/15    名声%d",
            "请进行探索。",
            "$)攻击中不可以|解除装备。",
            "$)攻击中不可以|解除装备。",
            "$)没有达到|装备级别。",
            "请选择物品。",
            "请选择物品。",
            "请选择物品。",
            "$)请选择需要|的物品。",
            "$)现在不可使用|的物品。",
            "请选择物品。",
            "$)请卸下装备。",
            "$)无法使用",
            "$))技能使用中|不可改变。",
            "",
            "$)主线任务|不能放弃。",
            "放弃任务。",
            "$)放弃任务吗？",
            "任务%d/15    名声%d",
            "$)与头目之战|不可以保存。",
            "保存完成。",
            "要保存吗？已有的存档会被覆盖",
            "",
            "",
            "",
            "",
            "消费",
            "材料",
            "任务",
            "学徒",
            "刺客" ,
            "忍者",
            "杀手 ",
            "绝技",
            "外功",
            "内功",
            "保存",
            "环境设定",
            "",
            "帮助",
            "主菜单",
            "速度",
            "声音：关",
            "声音：开",
            "声音",
            "声音",
            "震动：%s",
            "键操作",
            "系统",
            "系统2 ",
            "系统3 ",
            "其他",
            "%s 鬼力魂：%d%%|",
            "%s 鬼力魂：%d%%|",
            "$)与头目之战|不可以保存。",
            "保存",
            "保存",
            "小地图",
            "小地图",
            "保存完成",
            "保存完成",
            "主人公",
            "主人公",
            "时间轮回",
            "时间轮回",
            "箱，收集",
            "箱，收集",
            "#：世界地图",
            "#：世界地图",
            "小地图",
            "小地图",
            "#：小地图",
            "#：小地图",
            "金库大家熟练度不够",
            "没有空隙。",
            "没有空隙。",
            "没有空隙",
            "%d G点",
            "%d钱",
            "鬼力魂(%d/%d)",
            "技能点|被初始化。",
            "属性点|被初始化。",
            "槽复原了。",
            "槽增加了。",
            "没有空隙。",
            "%s出来了。",
            "%s出来了。",
            "技能点|被追加+3。",
            "技能点|被追加+5。",
            "不可解除强化限制。",
            "穿着级别降3。",
            "穿着级别降5。",
            "%s%s 1个|",
            "%s%s %d个|",
            "G点",
            "$)*任务完成。||",
            "%s$+金钱 $)%d钱|",
            "%s$+经验值 $)%d|",
            "%s$-物品 $)%s|",
            "%s|*接受报酬。|",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "鬼力魂",
            "变更武器",
            "收集",
            "$红$",
            "$白$",
            "$黄色$",
            "$橙色$",
            "$绿色$",
            "任务奖励加倍",
            "不能再学习技能了。"
   };

    /**
     * Static 50-slot string array shared by all callers; wrapText can write into any array handed
     * to it, and writing more lines than the array holds throws ArrayIndexOutOfBoundsException.
     */
    static String[] buffer = new String[50];

    /**
     * Returns the entry at position tesnum unchanged; an index below 0 or past the last entry
     * throws ArrayIndexOutOfBoundsException instead of returning a default.
     */
    public final String getText(int tesnum)
    {
        return texts[tesnum];
    }

    // Splits str at '|' and at the given pixel width, storing the lines in dts from index dix on.
    // Returns the index after the last line written.
    static int wrapText(String str, int width, String[] dts, int dix)
    {
        // A null input writes nothing and hands back dix, so a caller chaining several calls keeps
        // its position.
        if (str == null)
            return dix;
        // Turning every '|' into '\n' lets a single indexOf search find both kinds of separator.
        str= str.replace('|', '\n');

        // list is the start index of the line being built; le becomes its end, first at the next
        // separator and then possibly pulled back by getle.
        int le, list = 0;
        int i = dix;
        // Each pass emits exactly one line into dts, so the loop ends only through the return once
        // no separator remains and the tail fits.
        while (true)
        {
            // No separator is left after list, so the rest of the string is the final stretch and
            // may still need splitting by width.
            if ((le = str.indexOf("\n", list)) < 0)
            {
                // The remaining tail is wider than width; getle cuts off the longest prefix that
                // fits and the loop runs again on what is left.
                if (GfxUtil.measureText(new String(str.toCharArray(), list, str.toCharArray().length - list)) > width)
                {
                    le = getle(str, list, width);
                    dts[i++] = new String(str.toCharArray(), list, le - list);
                    // list moves to le, not le + 1, because a width break falls inside the text
                    // and there is no separator character to skip.
                    list = le;
                    continue;
                }

                // An empty tail, as produced by a trailing '|', adds no line. A tail starting with
                // '\0' is also dropped. Example: "A|B|" stores "A" and "B" and returns dix + 2.
                if (str.toCharArray().length > list && str.substring(list).toCharArray()[0] != '\0')
                {
                    dts[i++] = new String(str.toCharArray(), list, str.toCharArray().length - list);
                }

                // The returned value is the next free slot in dts, so the number of lines written
                // equals the result minus dix.
                return i;
            }

            // The text up to the next separator does not fit, so it is broken by width first; the
            // separator is met again on a later pass.
            if (GfxUtil.measureText(new String(str.toCharArray(), list, le - list)) > width)
            {
                le = getle(str, list, width);
                // The piece ends at le, which getle keeps before the separator whenever some
                // shorter prefix is already too wide, so the separator stays for the next pass.
                dts[i++] = new String(str.toCharArray(), list, le - list);
                list = le;
                continue;
            }

            // The segment fits, so it is stored whole. Two separators in a row store an empty
            // string when that empty segment fits: "A||B" gives "A", "" and "B".
            dts[i++] = new String(str.toCharArray(), list, le - list);
            list = le;
            // Stepping one past le skips the '\n' itself so it never starts the next line.
            list++;
        }
    }

    // Returns the end index of the longest part of str starting at list that still fits into width.
    private static int getle(String str, int list, int width)
    {
        int le;
        // The default end is the last index of the string, list plus remaining length minus 1. It
        // is used when every prefix tested in the loop fits, which leaves the final character for
        // the next piece.
        le = str.substring(list).length();
        le += list - 1;
        // The loop starts at one character. If even that one is too wide, that single character
        // is still returned, so the caller's segment is never empty and list always advances.
        for (int i = 1; i < str.substring(list).length(); i++)
        {
            // Prefixes grow one character at a time and each is measured whole, so the first
            // prefix that is too wide decides the cut.
            if (GfxUtil.measureText(str.substring(list).substring(0, i)) > width)
            {
                // When the prefix of length i is too wide, the i - 1 characters before it fit.
                // Example: if 3 characters fit and the fourth does not, i = 4 gives le = list + 3,
                // a 3-character piece.
                le = i - 1 + list;
                break;
            }
        }
        // le is an exclusive end index for the caller's new String(chars, list, le - list).
        return Math.max(le, list + 1);
    }

}
