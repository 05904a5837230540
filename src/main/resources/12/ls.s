showBubble 路易斯 "我可以教你技能，学费是技能点。" 0 0 0
setMenu 58
