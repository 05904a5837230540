# Map 0: where a hero who refused the revive offer wakes (scrollBackground calls enterMap(0)).
# The town is map 4, so this only leads there, next to the save point.
set 2 4
set 23 7
set 24 9
enterMap 4
