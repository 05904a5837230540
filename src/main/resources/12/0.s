loadMap 集市
loadMapData /map /tiles.png
arrangeSprites $23 $24
createSprite 4 2 8 8 1 0 0
createSprite 5 2 9 1 1 0 0
createSpriteWithText 20 2 1 11 1 /xd.s 1
createSpriteWithText 20 2 11 11 1 /ls.s 1
loadLevelImages
