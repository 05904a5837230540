# The second part, after chapter 3: 保和堂 has opened. As in start1.s the hero starts in town (map 4) at tile 6,6
# with quest 1, 保和堂开张 (variable 0 = 2); variable 6 = 1 lets 仙家法阵 (map 22) offer the chapter.
set 2 4
set 6 1
set 23 6
set 24 6
openPak /4
loadMap 小镇
loadMapData /map /tiles.png
arrangeSprites $23 $24
createSprite 2 2 4 8 1 0 0
createSprite 3 2 9 1 1 0 0
loadLevelImages
set 0 2
startQuest 1
