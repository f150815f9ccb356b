// 消息提醒页面（FrmMessageAlertsFragment）：点标题打开邮件；编辑状态下选择提醒后“不再提醒”。
// window.moa 是页面所在界面提供的接口。
var editing = false;

// 导航栏右侧按钮经 showWarn(flag) 调用：打开或关闭编辑状态
function showPage(flag) {
	editing = flag;
	$('body').toggleClass('editing', flag);
	$('#noremind-btn').toggleClass('hidden', !flag);
	if (!flag) {
		$('.edit-icon').removeClass('checked');
	}
}

$(function() {
	$('.message-title').on('tap', function() {
		if (!editing) {
			window.moa.itemClick($(this).attr('data-mailid'));
		}
	});
	$('.select-area').on('tap', function() {
		$(this).find('.edit-icon').toggleClass('checked');
	});
	$('#noremind-btn').on('tap', function(e) {
		e.preventDefault();
		var ids = [];
		$('.edit-icon.checked').each(function() {
			ids.push($(this).attr('data-id'));
		});
		if (ids.length > 0) {
			window.moa.noReMind(ids.join(';'));
		}
	});
});
