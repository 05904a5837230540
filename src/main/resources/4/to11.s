set 2 11
set 23 10
set 24 2
enterMap 11
