-- The surname book: built into assets/txcomds.db at build time.
CREATE TABLE surname (ID INTEGER PRIMARY KEY, name TEXT DEFAULT '', pinyin TEXT DEFAULT '', fanti TEXT DEFAULT '',
  description TEXT DEFAULT '');
INSERT INTO surname (ID, name, pinyin, fanti, description) VALUES
  (1, '赵', 'zhao', '趙', '赵姓出自嬴姓。造父为周穆王驾车有功，受封于赵城，子孙以封地为姓。'),
  (2, '钱', 'qian', '錢', '钱姓相传出自彭祖的后代，有人在周朝掌管钱府，后人以官职为姓。'),
  (3, '孙', 'sun', '孫', '孙姓来源多支，一支出自姬姓，卫国公族的后人以祖父之字为姓。'),
  (4, '李', 'li', '李', '李姓相传出自嬴姓。皋陶任大理之官，后人以官为氏，又改“理”为“李”。'),
  (5, '周', 'zhou', '周', '周姓多出自姬姓。周朝灭亡后，王族后人以国名为姓。'),
  (6, '吴', 'wu', '吳', '吴姓出自姬姓。泰伯奔吴，建立吴国，国亡后子孙以国为姓。'),
  (7, '郑', 'zheng', '鄭', '郑姓出自姬姓。周宣王封其弟友于郑，郑国灭亡后子孙以国为姓。'),
  (8, '王', 'wang', '王', '王姓来源众多，多为王族后裔，因称“王家”而以王为姓。'),
  (9, '张', 'zhang', '張', '张姓相传出自黄帝之孙挥，他发明弓箭，被赐姓张。'),
  (10, '刘', 'liu', '劉', '刘姓出自祁姓，尧的后代刘累善于养龙，后人以刘为姓。'),
  (11, '陈', 'chen', '陳', '陈姓出自妫姓。周武王封舜的后人于陈，子孙以国为姓。'),
  (12, '欧阳', 'ouyang', '歐陽', '欧阳姓出自姒姓，越王后人受封于欧余山之南，山南为阳，故称欧阳。');
